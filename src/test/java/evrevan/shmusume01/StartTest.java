/*
 * Drives MainActivity under Robolectric with native graphics through a Host: starting it, waiting
 * until a named layer is active, tapping screen points, running frames and saving pictures. Each
 * test starts its own activity, and tearDown finishes whatever host is still held. The two
 * sound-prompt tests start the activity twice to check what the first run's choice does to the
 * second. The other tests cover destroying the activity while its loop thread is starting, the
 * refused licence path behind the licensing stubs, and loading through to the title menu when the
 * check is passed over.
 */
package evrevan.shmusume01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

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
	/**
	 * Kept in a field so tearDown can finish it when an assertion fails partway; it is set to null
	 * once a test has ended the activity itself.
	 */
	private Host host;

	@After
	public void tearDown() throws Exception {
		if (host != null) host.finish();
	}

	@Test
	public void soundPromptIsSkippedOnceDontAskAgainIsTicked() throws Exception {
		host = new Host(MainActivity.class).begin();
		assertTrue(host.until(() -> Host.active("SoundSelect"), 20));
		host.tap(123, 523);		// don't ask again
		host.tap(410, 462);		// OFF
		assertTrue(host.until(() -> Host.active("LogoDisp"), 40));
		assertEquals(3, G.CDS.SoundONOFF);
		host.picture("start-logo");
		// The first activity is finished before the second begins, so the second start sees only
		// what the first one left behind.
		host.finish();

		host = new Host(MainActivity.class).begin();
		assertTrue(host.until(() -> Host.active("LogoDisp"), 20));
		// Once LogoDisp is reached, SoundSelect must not be active.
		assertFalse(Host.active("SoundSelect"));
		assertEquals(3, G.CDS.SoundONOFF);
	}

	@Test
	public void soundPromptAsksAgainWithoutTheTick() throws Exception {
		host = new Host(MainActivity.class).begin();
		assertTrue(host.until(() -> Host.active("SoundSelect"), 20));
		host.tap(230, 462);		// ON
		assertTrue(host.until(() -> Host.active("LogoDisp"), 40));
		assertEquals(0, G.CDS.SoundONOFF);
		host.finish();

		host = new Host(MainActivity.class).begin();
		// No wait here: ten frames after the start, the prompt must already be showing again,
		// because the first run did not tick the box.
		host.frames(10);
		assertTrue(Host.active("SoundSelect"));
	}

	@Test
	public void destroyedWhileItsLoopStartsTheActivityStillEnds() throws Exception {
		host = new Host(MainActivity.class);
		host.surface();			// the loop thread starts adding its layers
		// If onDestroy is still blocked after 20 seconds, the watchdog records that and sets
		// G._terminate to release the loop, so the test fails instead of hanging.
		AtomicBoolean freed = new AtomicBoolean();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				return;
			}
			freed.set(true);
			G._terminate = true;
		});
		watchdog.start();
		host.controller.pause().stop().destroy();	// onDestroy waits for the loop to end
		// Interrupting the sleeping watchdog makes it return without touching freed, once destroy
		// has returned.
		watchdog.interrupt();
		// Cleared so tearDown does not finish an activity that is already destroyed.
		host = null;
		assertFalse("the loop lost onDestroy's end and ran on", freed.get());
	}

	@Test
	public void licenceCheckRefusedShowsNotLicensedAndATapEndsTheApp() throws Exception {
		host = new Host(MainActivity.class).begin();
		host.until(() -> Host.active("SoundSelect"), 20);
		host.tap(230, 462);
		assertTrue(host.until(() -> Host.active("Loading"), 60));
		// With the licence stubs refusing every check, the test expects iLmode to reach 99 while
		// Loading stays the active layer.
		assertTrue(host.until(() -> G.iLmode == 99, 60));
		host.frames(10);
		host.picture("start-not-licensed");
		assertTrue(Host.active("Loading"));
		host.tap(320, 300);
		assertTrue(host.until(() -> host.activity.isFinishing(), 20));
		// A single tap on the refusal screen must both finish the activity and set G._terminate.
		assertTrue(G._terminate);
	}

	@Test
	public void behindTheLicenceCheckLoadingEndsAtTheTitleMenu() throws Exception {
		host = new Host(MainActivity.class);
		G.iLmode = 100;		// the state a passed check leaves
		// iLmode is set before begin, so the activity reads it from its first frame; 200 is the
		// longest wait in this file because loading runs all the way to TitelMenu.
		host.begin();
		host.until(() -> Host.active("SoundSelect"), 20);
		host.tap(230, 462);
		assertTrue(host.until(() -> Host.active("TitelMenu"), 200));
		host.frames(20);
		host.picture("start-title");
		assertFalse(G.bLisenceCheck);
	}
}
