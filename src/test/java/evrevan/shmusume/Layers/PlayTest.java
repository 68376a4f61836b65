package evrevan.shmusume.Layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;

import pelreren.core.Sys;

import evrevan.Host;
import evrevan.shmusume.G;
import evrevan.shmusume.shanghai.HaiStatus;
import evrevan.shmusume.shanghai.Solver;

/** A stage: deal, match, undo, the play menu, save and exit, resume, dead end and clear. */
public class PlayTest extends GameTest {

	/** From the title to the first stage's board, dealt in full by a touch. */
	private void toBoard() throws Exception {
		tapTo(320, 427, "PlaySeriesSelect");
		tapTo(320, 232, "CharSelect");
		tapTo(120, 250, "PartSelect");
		tapTo(320, 96, "GamePlay");
		host.tap(320, 40);						// a touch deals the rest at once
		host.frames(20);
	}

	/** Taps a tile where PlayLayer draws it. */
	private void tapTile(int i) throws Exception {
		HaiStatus hs = G.PDS.HS[i];
		host.tap((hs.Xpos - hs.Zpos * 3 + 10) * 8 / 3, (hs.Ypos - hs.Zpos * 4 + 15) * 8 / 3 + 163);
	}

	private void takePair(int[] pair) throws Exception {
		tapTile(pair[0]);
		tapTile(pair[1]);
		host.frames(20);						// the pair's effect
	}

	@Test
	public void aStagePlayedByTapsToItsClear() throws Exception {
		toTitle(() -> {});
		toBoard();
		assertEquals(1, G.SDS.PlayCount[0]);
		assertTrue(Sys.IsPlaying(0));			// the stage's music
		List<int[]> pairs = Solver.search(G.PDS.HS, G.PDS.Hai, false);
		assertNotNull(pairs);

		tapTile(pairs.get(0)[0]);
		assertEquals(pairs.get(0)[0], G.PDS.SelectedHai[0]);
		host.tap(600, 180);						// a tap on nothing clears the choice
		assertEquals(-1, G.PDS.SelectedHai[0]);
		for (int[] pair : pairs) takePair(pair);
		assertTrue(host.until(() -> Host.active("ClearDemo"), 100));
		assertEquals(0, G.PDS.Hai2);
		host.frames(40);
		host.picture("play-clear");
		assertEquals(1, G.SDS.ClearCount[0]);
		host.tap(320, 480);
		assertTrue(host.until(() -> Host.active("PartSelect"), 200));
		G.SDS.ClearCount[0] = 0;
		G.loadSDS();
		assertEquals(1, G.SDS.ClearCount[0]);	// the clear is in the save
	}

	@Test
	public void hintCyclesAndUndoPutsTheLastPairBack() throws Exception {
		toTitle(() -> {});
		toBoard();
		List<int[]> pairs = Solver.search(G.PDS.HS, G.PDS.Hai, false);
		int tiles = G.PDS.Hai2;					// pairs left
		takePair(pairs.get(0));
		assertEquals(tiles - 1, G.PDS.Hai2);
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(10);
		assertEquals(tiles, G.PDS.Hai2);
		assertEquals(0, G.PDS.HS[pairs.get(0)[0]].Dead);

		host.tap(508, 900);						// Hint
		assertTrue(host.until(() -> G.PDS.hF == 1, 15));
		int hint = G.PDS.hindex;
		host.tap(508, 900);						// the next takeable pair
		assertTrue(host.until(() -> G.PDS.hindex != hint, 15));

		takePair(pairs.get(0));
		tapTo(120, 900, "PlayingMenu");
		tapTo(320, 136, "GamePlay");			// the menu's Undo
		assertTrue(host.until(() -> !Host.active("PlayingMenu"), 40));
		assertEquals(tiles, G.PDS.Hai2);
	}

	@Test
	public void savedAndExitedGameResumesAfterARestart() throws Exception {
		toTitle(() -> {});
		toBoard();
		takePair(Solver.search(G.PDS.HS, G.PDS.Hai, false).get(0));
		int tiles = G.PDS.Hai2;
		int[] faces = new int[G.PDS.Hai];
		for (int i = 0; i < faces.length; i++) faces[i] = G.PDS.HS[i].HaiB;
		tapTo(120, 900, "PlayingMenu");
		host.tap(200, 712);						// Save and exit
		assertTrue(host.until(() -> host.activity.isFinishing(), 40));
		host.finish();

		toTitle(() -> {});
		tapTo(320, 428, "ResumeConf");			// Continue
		host.picture("play-resume");
		tapTo(164, 548, "GamePlay");			// Yes
		host.frames(20);
		assertEquals(tiles, G.PDS.Hai2);
		for (int i = 0; i < faces.length; i++) assertEquals(faces[i], G.PDS.HS[i].HaiB);
	}

	@Test
	public void deadEndOffersUndo() throws Exception {
		toTitle(() -> {});
		toBoard();
		List<int[]> pairs = Solver.search(G.PDS.HS, G.PDS.Hai, true);
		assertNotNull(pairs);
		for (int[] pair : pairs) takePair(pair);
		assertTrue(host.until(() -> Host.active("DeadEnd"), 100));
		host.frames(20);
		host.picture("play-dead-end");
		host.tap(320, 880);						// the info toggle under the menu leaves the music off
		host.frames(5);
		assertFalse(Sys.IsPlaying(0));
		tapTo(320, 220, "GamePlay");			// its Undo (the dead end stopped the music)
		assertTrue(host.until(() -> !Host.active("DeadEnd"), 40));
		assertTrue(Sys.IsPlaying(0));			// the music is back
	}

	private int[] faces() {
		int[] faces = new int[G.PDS.Hai];
		for (int i = 0; i < faces.length; i++) faces[i] = G.PDS.HS[i].HaiB;
		return faces;
	}

	@Test
	public void playMenuRetriesResetsAndLeaves() throws Exception {
		toTitle(() -> {});
		toBoard();
		int[] dealt = faces();
		takePair(Solver.search(G.PDS.HS, G.PDS.Hai, false).get(0));
		tapTo(120, 900, "PlayingMenu");
		host.tap(320, 248);						// Retry: the same deal again, every tile back
		assertTrue(host.until(() -> !Host.active("PlayingMenu"), 40));
		host.tap(320, 40);
		host.frames(20);
		assertArrayEquals(dealt, faces());
		assertEquals(G.PDS.Hai / 2, G.PDS.Hai2);

		tapTo(120, 900, "PlayingMenu");
		host.tap(320, 360);						// Reset: a new deal
		assertTrue(host.until(() -> !Host.active("PlayingMenu"), 40));
		host.tap(320, 40);
		host.frames(20);
		assertFalse(java.util.Arrays.equals(dealt, faces()));

		tapTo(120, 900, "PlayingMenu");
		tapTo(320, 472, "PartSelect");			// back to part select
		tapTo(320, 96, "GamePlay");
		host.tap(320, 40);
		host.frames(20);
		tapTo(120, 900, "PlayingMenu");
		tapTo(320, 584, "TitelMenu");			// back to the title
	}
}
