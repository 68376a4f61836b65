package evrevan.shmusume.Layers;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import evrevan.Host;
import evrevan.shmusume.G;
import evrevan.shmusume01.MainActivity;

/** A player's session behind the licence check, started on the save a test writes first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	protected Host host;

	@After
	public void tearDown() throws Exception {
		if (host != null) host.finish();
	}

	/** Writes the save of series 02 with its first girls cleared, as ClearDemoLayer leaves it. */
	protected static void clearGirls(int girls) {
		G.SDS.ClearGirls = girls;
		// Five levels per girl: 2 girls give 10 levels and flag (1 << 10) - 1 = 0x3ff. The arrays
		// hold 15 stages, so girls can be at most 3.
		G.SDS.ClearLevelCount = girls * 5;
		G.SDS.ClearLevelFlag = (1 << (girls * 5)) - 1;
		for (int i = 0; i < girls * 5; ++i) {
			G.SDS.PlayCount[i] = 1;
			G.SDS.ClearCount[i] = 1;
			G.SDS.BestTime[i] = 120;
		}
		G.saveSDS();
		G.CDS.IsSomestageClear = true;
		G.saveCDS();
	}

	/** Starts the game, prepare writing saves first, and plays up to the title menu. */
	protected void toTitle(Runnable prepare) throws Exception {
		host = new Host(MainActivity.class);
		// Set after the Host constructor and before begin, so the loop starts with this value.
		G.iLmode = 100;		// the state a passed check leaves
		// The Host constructor has already replaced G.CDS, G.PDS and G.SDS, so prepare writes onto
		// fresh structs.
		prepare.run();
		host.begin();
		host.tap(230, 462);		// sound ON, where the prompt is asked
		assertTrue(host.until(() -> Host.active("TitelMenu"), 300));
		// Ten frames let the layer finish coming in before the next tap.
		host.frames(10);
	}

	protected void tapTo(int x, int y, String layer) throws Exception {
		host.tap(x, y);
		assertTrue(layer, host.until(() -> Host.active(layer), 60));
		host.frames(10);
	}
}
