package evrevan.shmusume.Layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.junit.Test;

import pelreren.core.Sys;

import evrevan.Host;
import evrevan.shmusume.G;

/** From the title to a dealt board: title menu, series select, difficulty, character and part select. */
public class ToAGameTest extends GameTest {

	@Test
	public void freshInstallReachesADealtBoardOfTheFirstStage() throws Exception {
		toTitle(() -> {});
		tapTo(320, 427, "PlaySeriesSelect");	// New Game, nothing to lose: no question
		assertFalse(Host.active("Confirm"));
		tapTo(320, 232, "CharSelect");			// series 02
		host.tap(320, 450);						// the second girl is not there yet
		host.frames(20);
		assertTrue(Host.active("CharSelect"));
		tapTo(120, 250, "PartSelect");
		tapTo(320, 96, "GamePlay");
		assertEquals(0, G.PDS.Stage);
		assertEquals(1, G.CDS.CurPaiType);		// random tiles stay classic until a stage is cleared
		host.frames(40);
		host.picture("to-a-game-board");
	}

	@Test
	public void savedClearOffersContinueAndUnlocksTheNextGirl() throws Exception {
		toTitle(() -> clearGirls(1));
		tapTo(320, 428, "PlaySeriesSelect");	// Continue, first of six
		tapTo(320, 232, "CharSelect");			// a save: no difficulty asked
		tapTo(320, 450, "PartSelect");			// the second girl
		// SelectGirl counts from 0, so the second girl is 1.
		assertEquals(1, G.PDS.SelectGirl);
		tapTo(508, 852, "CharSelect");			// Back
		tapTo(508, 784, "PlaySeriesSelect");	// Back
		tapTo(140, 824, "TitelMenu");			// Back
	}

	@Test
	public void newGameAsksFirstWhenAStageIsCleared() throws Exception {
		toTitle(() -> clearGirls(1));
		// With a stage cleared, New Game sits second, under Continue, and asks before wiping
		// anything.
		tapTo(320, 518, "Confirm");
		host.tap(476, 548);						// No
		assertTrue(host.until(() -> !Host.active("Confirm"), 60));
		assertTrue(Host.active("TitelMenu"));
		assertEquals(1, G.SDS.ClearGirls);

		tapTo(320, 518, "Confirm");
		tapTo(164, 548, "PlaySeriesSelect");	// Yes wipes the saves
		assertEquals(0, G.SDS.ClearGirls);
		assertFalse(G.CDS.IsSomestageClear);
	}

	@Test
	public void sevenTitleButtonsScrollAndSnapToASlot() throws Exception {
		toTitle(() -> clearGirls(1));
		host.drag(580, 600, 580, 500, 5);		// flung up beside the buttons: the list coasts two slots and snaps
		host.frames(20);
		tapTo(320, 428, "Options");				// Options now sits in the first slot
	}

	@Test
	public void titleButtonsLeadWhereTheirHandlersSay() throws Exception {
		String[] layers = { "Options", "HowToPlay", "AlbumSeriesSelect" };
		for (int i = 0; i < layers.length; ++i) {
			// Each button is tried from a fresh start, since the layer it opens is not backed out
			// of.
			toTitle(() -> {});
			// Slots lie 90 apart from 427: i = 0, 1, 2 taps 517, 607 and 697, the second to fourth
			// slots.
			tapTo(320, 517 + 90 * i, layers[i]);
			host.finish();
		}
		toTitle(() -> {});						// six buttons: Exit waits below the fifth slot
		host.drag(580, 600, 580, 500, 5);		// two slots up, beside the buttons: Exit in the fourth slot
		host.frames(20);
		host.tap(320, 697);						// Exit
		// Exit ends by finishing the activity, so the wait watches isFinishing.
		assertTrue(host.until(() -> host.activity.isFinishing(), 20));
	}

	@Test
	public void difficultyIsAskedForASeriesWithoutASave() throws Exception {
		toTitle(() -> { G.CDS.IsSomestageClear = true; G.saveCDS(); });	// a clear, but none in series 02
		tapTo(320, 428, "PlaySeriesSelect");
		tapTo(320, 232, "Difficulty");
		tapTo(320, 600, "CharSelect");			// hard
		// Hard, the third choice, is saved as 3.
		assertEquals(3, G.SDS.Difficulty);
	}

	@Test
	public void seriesSelectLocksSlidesAndStarsItsSeries() throws Exception {
		toTitle(() -> clearGirls(3));
		tapTo(320, 428, "PlaySeriesSelect");
		int star = BitmapFactory.decodeStream(host.activity.getAssets().open("Images/SeriesTab/clearIcon@2x.png")).getPixel(24, 24);
		// The mask keeps the top 5, 6 and 5 bits of red, green and blue, what RGB 565 holds, so
		// the asset's pixel and the screen's compare exactly; red 0x7F and 0x78 both mask to 0x78.
		assertEquals(star & 0xF8FCF8, host.pixel(40, 244) & 0xF8FCF8);	// series 02 fully cleared (the screen is RGB 565)

		tapTo(320, 376, "SeriesBuy");			// series 13 is locked: the store dialog
		SeriesSelectLayer series = (SeriesSelectLayer) Sys.GetLayerFromID("SeriesSelect");
		assertTrue(series.isActiveBuyDialogItemID("shmusume13"));
		host.finish();

		toTitle(() -> clearGirls(3));
		tapTo(320, 428, "PlaySeriesSelect");
		host.drag(560, 400, 80, 400, 6);		// tab 1 holds seven: slide to the next four
		host.frames(30);
		tapTo(320, 232, "SeriesBuy");
		series = (SeriesSelectLayer) Sys.GetLayerFromID("SeriesSelect");
		assertTrue(series.isActiveBuyDialogItemID("shmusume07"));
	}

	@Test
	public void partSelectFocusesDragsAndStartsTheFocusedPart() throws Exception {
		toTitle(() -> clearGirls(1));
		tapTo(320, 428, "PlaySeriesSelect");
		tapTo(320, 232, "CharSelect");
		tapTo(120, 250, "PartSelect");
		host.tap(200, 480);						// part 3 takes the focus
		host.frames(20);
		assertTrue(Host.active("PartSelect"));
		host.drag(200, 100, 200, 900, 8);		// past the end: held at the last part
		host.frames(20);
		tapTo(200, 864, "GamePlay");			// the last part was focused
		// Stage counts from 0, so the focused last part is stage 4.
		assertEquals(4, G.PDS.Stage);
	}
}
