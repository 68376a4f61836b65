/*
 * Checks Shanghai's rules against Solver on the default package's layouts, taking steps the same
 * way PlayLayer does. Because G is static, setUp rebuilds PDS and SDS and reloads the package
 * before every test. deal and take perform PlayLayer's steps: deal sets the stage, inits the board
 * and makes every tile live, and take marks a pair dead, keeps it for undo and lowers Hai2. The
 * tests compare the game's takeable list with Solver's free tiles, and also check dead ends, undo,
 * retry and the pause-aware timer.
 */
package evrevan.shmusume.shanghai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelreren.core.Layer;

import evrevan.shmusume.G;
import evrevan.shmusume.Objects.Timer;

/** The rules of play on the shipped layouts, applied as PlayLayer applies them. */
@RunWith(RobolectricTestRunner.class)
public class ShanghaiTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Shanghai.
	 */
	private final Shanghai game = new Shanghai();

	@Before
	public void setUp() {
		// The context is set first because loadPackage runs after it.
		G._context = RuntimeEnvironment.getApplication();
		G.PDS = new PlayDataStruct();
		G.SDS = new SaveDataStruct();
		G.loadPackage(G.DefaultPackageID);
	}

	/** Deals a stage and shows every tile, as PlayLayer does before play. */
	private void deal(int stage) {
		G.PDS.Stage = stage;
		game.Init(stage);
		// Dead 0 marks a tile as on the board; make_r_h runs only after all tiles are live.
		for (int i = 0; i < G.PDS.Hai; i++) G.PDS.HS[i].Dead = 0;
		game.make_r_h();
	}

	/** Takes a pair as PlayLayer does on a match. */
	private void take(int[] pair) {
		assertTrue(game.GetTakeableList().contains(pair[0]));
		assertTrue(game.GetTakeableList().contains(pair[1]));
		assertEquals(G.PDS.HS[pair[0]].HaiB, G.PDS.HS[pair[1]].HaiB);
		// Only the last pair is kept for undo, with UF 1 marking it as undoable; the undo test
		// depends on this.
		G.PDS.Undo[0] = pair[0];
		G.PDS.Undo[1] = pair[1];
		G.PDS.UF = 1;
		G.PDS.HS[pair[0]].Dead = G.PDS.HS[pair[1]].Dead = 1;
		game.check_r_h(pair[0], pair[1]);
		// Hai2 counts the pairs left; after Retry it is Hai/2 again.
		G.PDS.Hai2--;
	}

	private List<Integer> free(Solver solver) {
		BitSet gone = new BitSet();
		List<Integer> free = new ArrayList<>();
		for (int i = 0; i < G.PDS.Hai; i++) if (G.PDS.HS[i].Dead != 0) gone.set(i);
		// The loop runs from the highest index down, so the list's order matches GetTakeableList,
		// which assertEquals requires.
		for (int i = G.PDS.Hai - 1; i >= 0; i--) if (solver.free(i, gone)) free.add(i);
		return free;
	}

	@Test
	public void everyDealIsSolvableAtEachLevelAndDifficulty() {
		// Three difficulties, 15 stages and two deals each make 90 deals.
		for (int difficulty = 1; difficulty <= 3; difficulty++) {
			G.SDS.Difficulty = difficulty;
			for (int stage = 0; stage < 15; stage++) {
				for (int round = 0; round < 2; round++) {
					deal(stage);
					assertEquals(G.getPackage().getHaiCount(stage), G.PDS.Hai);
					int[] faces = new int[34];
					for (int i = 0; i < G.PDS.Hai; i++) faces[G.PDS.HS[i].HaiB]++;
					// Each of the 34 faces must appear 0, 2 or 4 times, so that every tile can be
					// paired.
					for (int count : faces) assertTrue(count == 0 || count == 2 || count == 4);
					Solver solver = new Solver(G.PDS.HS, G.PDS.Hai);
					List<int[]> pairs = solver.clear();
					// Null means Solver gave up after all its rounds.
					assertNotNull("stage " + stage + " difficulty " + difficulty, pairs);
					for (int[] pair : pairs) {
						// free: nothing on it and a side open, as the game has it
						assertEquals(free(solver), game.GetTakeableList());
						// While the solver still has pairs to take, the game must not report the
						// board as stuck.
						assertFalse(game.CheckTedumari());
						take(pair);
					}
					assertEquals(0, G.PDS.Hai2);
				}
			}
		}
	}

	@Test
	public void aDeadEndIsFoundAndUndoPutsTheLastPairBack() {
		List<int[]> pairs;
		// Deals stage 0 again until a deal admits a dead end.
		do {
			deal(0);
			pairs = new Solver(G.PDS.HS, G.PDS.Hai).deadEnd();
		} while (pairs == null);
		for (int[] pair : pairs) take(pair);
		assertTrue(game.CheckTedumari());
		assertTrue(G.PDS.Hai2 > 0);

		int left = G.PDS.Hai2;
		int[] last = pairs.get(pairs.size() - 1);
		game.Undo();
		assertEquals(0, G.PDS.HS[last[0]].Dead + G.PDS.HS[last[1]].Dead);
		assertEquals(left + 1, G.PDS.Hai2);
		assertEquals(0, G.PDS.UF);
		assertFalse(game.CheckTedumari());
		// A second Undo changes nothing: UF is already 0.
		game.Undo();		// only the last pair
		assertEquals(left + 1, G.PDS.Hai2);
	}

	@Test
	public void retryDealsTheSameFacesAgainAndANewDealOthers() {
		deal(2);
		short[] faces = new short[G.PDS.Hai];
		for (int i = 0; i < faces.length; i++) faces[i] = G.PDS.HS[i].HaiB;
		take(new Solver(G.PDS.HS, G.PDS.Hai).clear().get(0));
		game.Retry();
		assertEquals(0, G.PDS.Hai3);
		assertEquals(G.PDS.Hai / 2, G.PDS.Hai2);
		assertEquals(0, G.PDS.UF);
		short[] again = new short[G.PDS.Hai];
		for (int i = 0; i < again.length; i++) {
			// After Retry, every tile is Dead 1 again, as before deal makes them live.
			assertEquals(1, G.PDS.HS[i].Dead);
			again[i] = G.PDS.HS[i].HaiB;
		}
		assertArrayEquals(faces, again);

		deal(2);
		for (int i = 0; i < again.length; i++) again[i] = G.PDS.HS[i].HaiB;
		// A fresh deal of the same stage gives a different face order.
		assertFalse(Arrays.equals(faces, again));
	}

	@Test
	public void playTimeLeavesOutPausesAndIsCountedOnce() throws Exception {
		Layer play = new Layer("GamePlay");
		play.Init();
		Timer timer = new Timer(play);
		timer.Start();
		Thread.sleep(50);
		// Pausing at about 50 ms, then sleeping a second, shows whether the paused time is left
		// out.
		timer.Pause();							// a layer over the play
		long played = timer.GetTime();
		Thread.sleep(1000);
		timer.Stop();
		// The second Stop must not add time: GetTime stays at the paused value.
		timer.Stop();
		assertEquals(played, timer.GetTime());
	}
}
