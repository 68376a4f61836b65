/*
 * Starts the debug MainActivity from a fresh install's state and answers the sound prompt. It then
 * waits for loading and for G.iLmode to reach 99, and checks that the licence flag is set. The
 * @After finishes the host even when an assertion fails.
 */
package evrevan.debugmodego;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import evrevan.Host;
import evrevan.shmusume.G;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private Host host;

	@After
	public void tearDown() throws Exception {
		if (host != null) host.finish();
	}

	@Test
	public void debugActivityRunsTheGameWithTheLicenceCheckInForce() throws Exception {
		host = new Host(MainActivity.class).begin();
		assertTrue(host.until(() -> Host.active("SoundSelect"), 20));
		// The sound-on button, as GameTest.toTitle taps it.
		host.tap(230, 462);
		assertTrue(host.until(() -> Host.active("Loading"), 60));
		assertTrue(host.until(() -> G.iLmode == 99, 60));
		assertTrue(G.bLisenceCheck);
	}
}
