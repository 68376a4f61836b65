package evrevan.shmusume.Layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.evrevan.shmusume_g.R;

import pelreren.core.Sys;

import evrevan.Host;
import evrevan.shmusume.G;
import evrevan.shmusume.shanghai.HaiStatus;
import evrevan.shmusume.shanghai.SaveDataStruct;
import evrevan.shmusume.shanghai.Solver;

/** A stage through the real activity: deal, match, hint, undo, the menu, dead end, clear, resume. */
public class PlayTest extends GameTest {
	/**
	 * The create listener is called from the game's threads while the test reads the list, so it
	 * is copy-on-write.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	/** Starts the app behind a passed licence check and waits for the title menu. */
	private void start(int cleared) throws Exception {
		toTitle(() -> {
			// Registered before begin, so every player the game makes is recorded.
			ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
			if (cleared == 0) return;
			// a save with these stages cleared, as the game writes it
			for (int s = 0; s < 15; s++) {
				// Bit s stands for stage s. For example, 0b11100 clears stages 2, 3 and 4.
				if ((cleared >> s & 1) == 0) continue;
				G.SDS.ClearCount[s] = G.SDS.PlayCount[s] = 1;
				G.SDS.BestTime[s] = 100;
				G.SDS.ClearLevelCount++;
			}
			G.SDS.ClearLevelFlag = cleared;
			// Five stages per girl: 0x7ffe has 14 bits, and 14 / 5 gives 2 girls.
			G.SDS.ClearGirls = G.SDS.ClearLevelCount / 5;
			G.saveSDS();
			G.CDS.IsSomestageClear = true;
			G.saveCDS();
		});
	}

	/** From the title (New Game, or Continue when there is a save) to girl 1's part select. */
	private void parts() throws Exception {
		tapTo(320, 427, "PlaySeriesSelect");
		tapTo(320, 232, "CharSelect");
		tapTo(120, 250, "PartSelect");
	}

	/** Picks the part at y (the one in place) and deals its stage at once with a touch. */
	private void play(int y) throws Exception {
		host.tap(320, y);
		assertTrue(host.until(() -> Host.active("GamePlay"), 60));
		host.tap(320, 500);
		assertTrue(host.until(PlayTest::inPlay, 40));
	}

	private static boolean inPlay() {
		// In play means no tile is selected and the stage's music runs on channel 0.
		return G.PDS.SelectedHai[0] == -1 && Sys.IsPlaying(0);
	}

	/** Whether sound number n (G.SoundID2) has been played. */
	private boolean played(int n) {
		// The sound is matched by its resource URI, as Host builds it.
		DataSource sound = DataSource.toDataSource("android.resource://jp.co.evrevan.shmusume_g/" + G.SoundID2.getSoundResId(n));
		for (ShadowMediaPlayer p : players) if (sound.equals(p.getDataSource())) return true;
		return false;
	}

	private void tapTile(int i) throws Exception {
		HaiStatus h = G.PDS.HS[i];
		// Each unit is 2.6 px, and each level up shifts 3 units left and 4 up. For example, Xpos
		// 50 and Zpos 1 give (50 - 3) × 260 / 100 + 32 = 154.
		host.tap((h.Xpos - h.Zpos * 3) * 260 / 100 + 32, (h.Ypos - h.Zpos * 4) * 260 / 100 + 209);
	}

	private void take(int[] pair) throws Exception {
		tapTile(pair[0]);
		tapTile(pair[1]);
	}

	private Solver board() {
		return new Solver(G.PDS.HS, G.PDS.Hai);
	}

	private BitSet dead() {
		BitSet dead = new BitSet();
		// A tile with Dead not zero has been taken.
		for (int i = 0; i < G.PDS.Hai; i++) if (G.PDS.HS[i].Dead != 0) dead.set(i);
		return dead;
	}

	/** A tile that can't be taken, two tiles' width from any that can (a tap close to one takes it). */
	private int boxedIn(Solver board) {
		BitSet dead = dead();
		// This expects some blocked tile with no free tile within 40 units in x.
		next: for (int i = 0;; i++) {
			if (board.free(i, dead)) continue;
			// 40 units is 104 px, so a tap on this tile cannot land on a free one.
			for (int j = 0; j < G.PDS.Hai; j++) if (board.free(j, dead) && Math.abs(G.PDS.HS[j].Xpos - G.PDS.HS[i].Xpos) < 40) continue next;
			return i;
		}
	}

	private void menu(int y) throws Exception {
		menu(320, y);
	}

	private void menu(int x, int y) throws Exception {
		// The menu button is at (120, 900), and five frames let the menu come in.
		host.tap(120, 900);
		assertTrue(host.until(() -> Host.active("PlayingMenu"), 20));
		host.frames(5);
		host.tap(x, y);
	}

	@Test
	public void dealMatchHintAndUndo() throws Exception {
		start(0);
		parts();
		host.tap(320, 96);
		assertTrue(host.until(() -> Host.active("GamePlay"), 60));
		// Hai3 counts tiles dealt so far. The deal is shown over frames until a touch.
		assertTrue(host.until(() -> G.PDS.Hai3 > 5, 20));
		assertTrue(G.PDS.Hai3 < G.PDS.Hai);
		assertFalse(Sys.IsPlaying(0));
		host.tap(320, 500);		// a touch deals the rest
		// No frame is run before this, so the touch completes the deal at once.
		assertEquals(G.PDS.Hai, G.PDS.Hai3);
		assertTrue(host.until(PlayTest::inPlay, 40));
		// The play is counted when the deal starts, before any clear.
		assertEquals(1, G.SDS.PlayCount[0]);
		host.picture("play-dealt");

		Solver board = board();
		// Pairs from clear() stay takeable when taken in this order.
		List<int[]> pairs = board.clear();
		tapTile(boxedIn(board));
		assertEquals(-1, G.PDS.SelectedHai[0]);
		int[] pair = pairs.get(0);
		tapTile(pair[0]);
		assertEquals(pair[0], G.PDS.SelectedHai[0]);
		host.picture("play-selected");
		host.tap(40, 500);		// nothing there
		assertEquals(-1, G.PDS.SelectedHai[0]);
		take(pair);
		assertEquals(2, G.PDS.HS[pair[0]].Dead + G.PDS.HS[pair[1]].Dead);
		// Hai2 counts pairs left: one pair is taken.
		assertEquals(G.PDS.Hai / 2 - 1, G.PDS.Hai2);
		assertTrue(((PlayLayer) Sys.GetLayerFromID("GamePlay")).IsEffecting());
		host.picture("play-match");

		// hint: each tap shows the next group of takeable tiles of one face
		board = board();
		BitSet shown = new BitSet();
		for (int i = 0; i < G.PDS.hp; i++) {
			host.tap(508, 900);
			host.frames(8);
			assertEquals(1, G.PDS.hF);
			// hN holds 4 entries per group. Only the first two are checked, as a takeable pair of
			// one face.
			int a = G.PDS.hN[G.PDS.hindex * 4], b = G.PDS.hN[G.PDS.hindex * 4 + 1];
			assertTrue(board.free(a, dead()) && board.free(b, dead()));
			assertEquals(G.PDS.HS[a].HaiB, G.PDS.HS[b].HaiB);
			shown.set(G.PDS.hindex);
		}
		// Every tap showed a different group.
		assertEquals(G.PDS.hp, shown.cardinality());
		host.picture("play-hint");

		// the tap area at the bottom shows time and tiles left, and hides them again
		assertEquals(0, infoPixels());
		host.tap(320, 880);
		host.frames(5);
		assertTrue(infoPixels() > 50);
		host.picture("play-info");
		host.tap(320, 880);
		host.frames(5);
		assertEquals(0, infoPixels());

		// undo: the back key puts the last pair back; the menu's Undo too, but not twice
		take(pairs.get(1));
		assertEquals(G.PDS.Hai / 2 - 2, G.PDS.Hai2);
		host.key(KeyEvent.KEYCODE_BACK);
		host.frames(2);
		assertEquals(0, G.PDS.HS[pairs.get(1)[0]].Dead + G.PDS.HS[pairs.get(1)[1]].Dead);
		assertEquals(G.PDS.Hai / 2 - 1, G.PDS.Hai2);
		take(pairs.get(1));
		// Undo is at 136 in the menu.
		menu(136);
		assertTrue(host.until(() -> !Host.active("PlayingMenu"), 20));
		host.frames(2);
		assertEquals(G.PDS.Hai / 2 - 1, G.PDS.Hai2);
		assertTrue(G.PDS.Time > 0);		// the timer runs
		// The second Undo does nothing, and the menu stays open.
		menu(136);			// disabled now
		host.frames(15);
		assertTrue(Host.active("PlayingMenu"));
		host.picture("play-menu");
		host.key(KeyEvent.KEYCODE_BACK);	// closes the menu
		host.frames(2);
		assertFalse(Host.active("PlayingMenu"));
		host.key(KeyEvent.KEYCODE_BACK);	// nothing to undo
		host.frames(2);
		assertEquals(G.PDS.Hai / 2 - 1, G.PDS.Hai2);
	}

	private short[] faces() {
		short[] faces = new short[G.PDS.Hai];
		for (int i = 0; i < faces.length; i++) faces[i] = G.PDS.HS[i].HaiB;
		return faces;
	}

	/** Waits for a new deal to be dealt and in play. */
	private void dealt() throws Exception {
		assertTrue(host.until(() -> G.PDS.Hai3 < G.PDS.Hai, 20));
		assertTrue(host.until(() -> G.PDS.Hai3 == G.PDS.Hai && inPlay(), 60));
		assertEquals(G.PDS.Hai / 2, G.PDS.Hai2);
	}

	@Test
	public void deadEndAndTheMenusWaysOn() throws Exception {
		start(0);
		parts();
		play(96);
		List<int[]> pairs;
		// deadEnd() gives null when the deal has none. The menu's 360 is Reset, a new deal.
		while ((pairs = board().deadEnd()) == null) {
			menu(360);		// no dead end in this deal: a new one
			dealt();
		}
		for (int[] pair : pairs) take(pair);
		assertTrue(host.until(() -> Host.active("DeadEnd"), 40));
		host.frames(5);
		assertFalse(Sys.IsPlaying(0));
		assertTrue(played(G.GameOverVoice[0]));
		host.tap(320, 880);		// the info tap area under the menu leaves the music off
		host.frames(5);
		assertFalse(Sys.IsPlaying(0));
		host.picture("play-dead-end");
		int left = G.PDS.Hai2;
		host.tap(320, 220);		// Undo
		assertTrue(host.until(() -> !Host.active("DeadEnd"), 20));
		assertTrue(host.until(() -> Sys.IsPlaying(0), 10));
		// Undo from the dead end gives back one pair and restarts the music.
		assertEquals(left + 1, G.PDS.Hai2);

		// Retry deals the same faces again, Reset others
		short[] faces = faces();
		// Retry is at 248.
		menu(248);
		dealt();
		assertArrayEquals(faces, faces());
		menu(360);
		dealt();
		assertFalse(Arrays.equals(faces, faces()));

		// 472 leads to part select and 584 to the title.
		menu(472);
		assertTrue(host.until(() -> Host.active("PartSelect"), 30));
		host.frames(10);
		play(96);
		menu(584);
		assertTrue(host.until(() -> Host.active("TitelMenu"), 30));
	}

	@Test
	public void savedAndExitedGameResumesAfterARestart() throws Exception {
		start(1 << 4);		// a clear: tile sets are drawn at random
		parts();
		play(96);
		take(board().clear().get(0));
		host.frames(20);
		// Save & Exit also finishes the activity.
		menu(200, 712);		// Save & Exit
		assertTrue(host.until(() -> host.activity.isFinishing(), 40));
		BitSet dead = dead();
		short[] faces = faces();
		long time = G.PDS.Time;
		int tiles = G.CDS.CurPaiType;
		assertTrue(time >= 1000);
		host.finish();

		start(0);
		tapTo(320, 427, "ResumeConf");		// Continue
		// No leaves the saved game in place, so the next start asks again.
		tapTo(476, 548, "CharSelect");		// No
		host.finish();

		start(0);
		tapTo(320, 427, "ResumeConf");
		host.picture("play-resume");
		host.tap(164, 548);		// Yes
		assertTrue(host.until(() -> Host.active("GamePlay") && inPlay(), 60));
		assertEquals(dead, dead());
		assertArrayEquals(faces, faces());
		assertEquals(tiles, G.CDS.CurPaiType);
		host.frames(5);
		host.picture("play-resumed");
		menu(136);
		// The timer goes on from the saved time, within 5000 of it.
		assertTrue(G.PDS.Time >= time && G.PDS.Time < time + 5000);
	}

	/** Takes every pair by taps and waits for the clear's talk and its voice. */
	private void clear() throws Exception {
		int stage = G.PDS.Stage;
		for (int[] pair : board().clear()) take(pair);
		assertTrue(host.until(() -> Host.active("ClearDemo"), 40));
		assertEquals(1, G.SDS.ClearCount[stage]);
		assertTrue(host.until(() -> played(G.TalkVoice[stage]), 100));
		host.frames(10);
	}

	/** The clear as the save file has it. */
	private static SaveDataStruct saved() throws Exception {
		// The save is a serialized SaveDataStruct, not the plain ints of clearlog.dat.
		try (ObjectInputStream in = new ObjectInputStream(G._context.openFileInput(G.getClearLogFileName()))) {
			return (SaveDataStruct) in.readObject();
		}
	}

	@Test
	public void firstClearsUnveilTheirBandsAndAGirlCompletedGoesToCharacterSelect() throws Exception {
		start(0b11100);		// girl 1's parts 3 to 5 cleared
		parts();
		int mask = host.pixel(60, 292);		// part 2's band, veiled
		// Part 1's band shows the same veil pixel as part 2's.
		assertEquals(mask, host.pixel(60, 100));
		play(96);
		clear();
		assertTrue(played(30));		// the band's unveiling sound
		assertEquals(1, saved().ClearLevelFlag & 1);
		assertEquals(1, saved().ClearCount[0]);
		host.picture("clear-talk");
		host.tap(240, 400);
		assertTrue(host.until(() -> Host.active("PartSelect"), 20));
		host.frames(10);
		assertNotEquals(mask, host.pixel(60, 100));
		host.picture("clear-part-select");

		// With stages 2 to 4 already cleared, stage 1 is the last of girl 1's five.
		play(288);		// part 2, the first not cleared, completes the girl
		clear();
		assertTrue(played(31));		// ... when it completes the girl
		assertEquals(1, saved().ClearGirls);
		assertTrue(G.CDS.IsSomebodyClear);
		host.tap(240, 400);
		assertTrue(host.until(() -> Host.active("CharSelect"), 20));
	}

	@Test
	public void firstFullCompletionEndsWithTheReviewQuestionAndStaffRoll() throws Exception {
		// 0x7ffe sets bits 1 to 14, so stage 0 is the only stage left.
		start(0x7ffe);		// all but girl 1's first part
		parts();
		play(96);
		clear();
		host.tap(240, 400);
		assertTrue(host.until(() -> Host.active("StaffRoll") && Host.active("Ending"), 20));
		assertEquals(1, G.SDS.Completed);
		host.frames(40);
		host.picture("clear-staff-roll");
		// Start and end are the same, so the finger is held still for 140 frames, 7 s of the
		// host's clock.
		host.drag(320, 500, 320, 500, 140);		// held down, the roll runs fast to its end
		host.tap(320, 500);
		host.frames(2);
		AlertDialog review = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(review.isShowing());
		assertEquals(G._resources.getString(R.string.review_message_text), shadowOf(review).getMessage().toString());
		review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(2);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(G._resources.getString(R.string.reviewurl), started.getDataString());
		assertTrue(host.until(() -> Host.active("PlaySeriesSelect"), 20));
	}

	/** Red pixels of the time and tiles left text in the tap area at the bottom. */
	private int infoPixels() {
		int red = 0;
		// This covers a 192×64 area. A pixel counts when red is over 200 and green under 80.
		for (int x = 224; x < 416; x++) for (int y = 816; y < 880; y++) if (Color.red(host.pixel(x, y)) > 200 && Color.green(host.pixel(x, y)) < 80) red++;
		return red;
	}
}
