/*
 * Plays the options screens, how-to-play and the album through the real MainActivity, starting at
 * the title menu. Each test asserts which layers become active and what G.CDS, G.SDS and the Sys
 * sound channels hold. Settings that must persist are checked by finishing the host and starting a
 * new one. Its Host constructor replaces G's structs with fresh ones, so the values can only come
 * back from the files the game saved. Taps at (508, 784) are the Back button of each screen.
 */
package evrevan.shmusume.Layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

import pelreren.core.Sys;

import evrevan.Host;
import evrevan.shmusume.G;

/** Options (tile design, sound, difficulty, credits, site), how to play and the album. */
public class OptionsTest extends GameTest {

	@Test
	public void optionsLeadToCreditsAndTheSiteAndBack() throws Exception {
		// The URL is only compared with the started Intent, because Robolectric records started
		// activities instead of opening them.
		toTitle(() -> { G.CDS.CMSiteUrl = "http://127.0.0.1:8765/site.html"; G.saveCDS(); });
		tapTo(320, 517, "Options");
		host.picture("options");
		tapTo(320, 650, "Options");				// Site
		Intent site = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://127.0.0.1:8765/site.html", site.getDataString());

		tapTo(320, 540, "StaffRoll");			// Credits: the staff roll over the credits
		assertTrue(Host.active("Credits"));
		host.frames(40);
		host.picture("options-credits");
		// Back from the credits returns to the title menu, not to Options.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.until(() -> Host.active("TitelMenu"), 60));
		tapTo(320, 517, "Options");
		tapTo(508, 784, "TitelMenu");			// Back
	}

	@Test
	public void tileDesignIsMarkedSavedAndDealt() throws Exception {
		toTitle(() -> {});
		tapTo(320, 517, "Options");
		tapTo(320, 210, "OptPaiSelect");
		tapTo(320, 470, "OptPaiSelect");		// classic
		host.picture("options-tiles");
		tapTo(508, 784, "Options");				// Back saves
		tapTo(508, 784, "TitelMenu");
		host.finish();

		toTitle(() -> {});
		// This value can only have come from the file written by Back in the first run.
		assertEquals(2, G.CDS.PaiType);
		tapTo(320, 427, "PlaySeriesSelect");
		tapTo(320, 232, "CharSelect");
		tapTo(120, 250, "PartSelect");
		tapTo(320, 96, "GamePlay");
		assertEquals(1, G.CDS.CurPaiType);		// the classic sheet, h_c
	}

	@Test
	public void soundOffIsSavedAndSilencesTheGame() throws Exception {
		toTitle(() -> { G.CDS.SoundONOFF = 2; G.saveCDS(); });	// don't ask again, sound on
		assertTrue(Sys.IsPlaying(0));			// the title's music
		tapTo(320, 517, "Options");
		tapTo(320, 320, "OptBgmSelect");
		tapTo(320, 210, "OptBgmSelect");		// sound off
		// Turning sound off stops the title's music at once.
		assertFalse(Sys.IsPlaying(0));
		tapTo(508, 784, "Options");				// Back saves
		host.finish();

		toTitle(() -> {});
		// 3 is the saved 2 with bit 0 added, the bit that Sys tests, so no music plays on the
		// title.
		assertEquals(3, G.CDS.SoundONOFF);
		assertFalse(Sys.IsPlaying(0));
		assertFalse(Sys.IsPlaying(1));
	}

	@Test
	public void difficultyIsSavedOnBackOnlyWhenChanged() throws Exception {
		toTitle(() -> {});
		tapTo(320, 517, "Options");
		tapTo(320, 430, "ChangeDiff");
		tapTo(320, 210, "ChangeDiff");			// easy, as it was
		tapTo(508, 784, "Options");
		// The choice was unchanged, so Back wrote no save.
		assertFalse(G.isExistSDS());
		tapTo(320, 430, "ChangeDiff");
		tapTo(320, 470, "ChangeDiff");			// hard
		tapTo(508, 784, "Options");
		assertTrue(G.isExistSDS());
		// Zeroing the field in memory and then loading shows that 3 came from the file.
		G.SDS.Difficulty = 0;
		G.loadSDS();
		assertEquals(3, G.SDS.Difficulty);
	}

	@Test
	public void howToPlayTurnsPagesWithItsButtons() throws Exception {
		toTitle(() -> {});
		tapTo(320, 607, "HowToPlay");
		// The layer object is kept so that its _page field can be read after each tap.
		HowToPlayLayer howTo = (HowToPlayLayer) Sys.GetLayerFromID("HowToPlay");
		host.tap(544, 686);						// Next
		host.frames(10);
		assertEquals(1, howTo._page);
		host.tap(544, 686);						// Next again
		assertTrue(host.until(() -> howTo._page == 2, 15));
		host.tap(96, 686);						// Prev
		host.frames(10);
		assertEquals(1, howTo._page);
		host.picture("how-to-play");
		tapTo(508, 784, "TitelMenu");
	}

	@Test
	public void albumShowsClearedGirlsTheirVoicesAndPages() throws Exception {
		// Two girls give ClearLevelCount 10 and ClearLevelFlag (1 << 10) - 1 = 1023, so stages 0
		// to 9 count as cleared.
		toTitle(() -> clearGirls(2));
		tapTo(480, 788, "AlbumSeriesSelect");	// Album, fifth of six
		assertTrue(Host.active("SeriesSelect"));
		tapTo(320, 232, "AlbumMenu");			// series 02
		tapTo(320, 280, "Album");				// the first girl
		host.tap(132, 888);						// Voice: her next line
		assertTrue(host.until(() -> Sys.IsPlaying(2), 12));
		host.picture("album");
		// Host plays each effect for 300 ms, about six 50 ms frames, so 20 frames outlast the
		// voice.
		assertTrue(host.until(() -> !Sys.IsPlaying(2), 20));
		host.frames(2);							// the voice has ended: Voice takes taps again
		host.tap(132, 888);
		assertTrue(host.until(() -> Sys.IsPlaying(2), 12));

		host.tap(544, 790);						// Next
		assertTrue(host.until(() -> G._albumGirl == 1, 15));
		host.tap(96, 790);						// Prev
		assertTrue(host.until(() -> G._albumGirl == 0, 15));
		host.key(KeyEvent.KEYCODE_MENU);		// the buttons slide away
		host.frames(15);
		// The layer's _menuStatus field is read directly, with no pixels checked.
		assertEquals(AlbumLayer.MenuStatus.Hide, ((AlbumLayer) Sys.GetLayerFromID("Album"))._menuStatus);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.until(() -> Host.active("AlbumSeriesSelect"), 60));
	}

	@Test
	public void albumWithoutAClearShowsNoGirlAndLockedSeriesOpenTheStore() throws Exception {
		toTitle(() -> {});
		tapTo(320, 697, "AlbumSeriesSelect");
		tapTo(320, 232, "AlbumMenu");
		// A plain tap, not tapTo, because the layer should stay as it is. The assert after 20
		// frames checks that no layer change followed.
		host.tap(320, 280);						// no girl to show
		host.frames(20);
		assertTrue(Host.active("AlbumMenu"));
		tapTo(508, 784, "AlbumSeriesSelect");	// Back
		tapTo(320, 376, "SeriesBuy");			// series 13 is locked
	}
}
