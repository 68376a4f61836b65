/*
 * Starts the game against a local HTTP server that serves the server directory, then checks what
 * the game does with what it fetches: the stored feed, the App button's link, the store dialog's
 * offer and thumbnail, and downloaded packages. Each test drives the game through the inherited
 * host, using toLoading and untilTitle to reach the title menu. The helpers read private fields by
 * reflection, compare screen pixels with the served pictures, and match the latest toast. Before
 * each test the server is started fresh, and after it the server is stopped and recorded purchases
 * are dropped.
 */
package evrevan.shmusume.Layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.evrevan.shmusume_g.R;

import pelreren.android.inappbilling.InAppBilling;
import pelreren.core.Sys;
import pelreren.core.Utils;

import evrevan.Host;
import evrevan.server.GameServer;
import evrevan.shmusume.G;
import evrevan.shmusume01.MainActivity;

/** The jobs that need the game's server, with its stand-in serving server/: CM feed, App button, store and download. */
public class ServerTest extends GameTest {
	/**
	 * The test that stops the server itself sets this to null, so stopServer does not stop it a
	 * second time.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// The tests also read the files under the server directory directly, to compare them with
		// what the game shows or stores.
		server = GameServer.start(new File("server"));
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) server.stop(0);
		// Without this, purchases recorded with recordPurchaseForTest would make a series look
		// owned in the tests that follow.
		InAppBilling.forgetPurchasesForTest();
	}

	/** Starts behind the licence check up to Loading; keep, when set, goes into the saved cds first. */
	private void toLoading(String keep) throws Exception {
		// Each call builds a new Host, so a test that starts the game twice finishes the first
		// host in between.
		host = new Host(MainActivity.class);
		G.iLmode = 100;		// the state a passed check leaves
		// Only CMAppUrl is replaced, and the cds is saved before begin, so the game reads the
		// seeded value at start and a later check can tell whether the feed rewrote it.
		if (keep != null) {
			G.loadCDS();
			G.CDS.CMAppUrl = keep;
			G.saveCDS();
		}
		host.begin();
		host.tap(230, 462);		// sound ON
		assertTrue(host.until(() -> Host.active("Loading"), 100));
		// A few frames more, so that Loading has drawn before the test reads its labels or pixels.
		host.frames(5);
	}

	private void untilTitle() throws Exception {
		assertTrue(host.until(() -> Host.active("TitelMenu"), 300));
		host.frames(10);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// Walks up from the runtime class until a class declares the name. A name that no class
		// declares runs past Object, whose superclass is null, so the call then throws a
		// NullPointerException.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				// Needed because the fields read here are private.
				f.setAccessible(true);
				// The cast is unchecked, so a wrong target type fails only where the caller uses
				// the value, with a ClassCastException.
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
	}

	/** The lines a layer's TextLabel draws. */
	private static List<String> lines(String layer, String label) throws Exception {
		// Two reflective reads: the layer's label field, then that label's _textList. For example,
		// lines("SeriesBuy", "mPrice") gives the price label's lines.
		return field(field(Sys.GetLayerFromID(layer), label), "_textList");
	}

	/** Whether the screen shows, at x,y, the pixel px,py of a picture (the screen is RGB 565). */
	private boolean shows(int x, int y, Bitmap picture, int px, int py) {
		int a = host.pixel(x, y), b = picture.getPixel(px, py);
		// Compares the blue, green and red bytes (shifts 0, 8 and 16) and skips alpha. The
		// tolerance of 8 absorbs the low bits that RGB 565 drops: a picture red of 0xFF may read
		// back from the screen as 0xF8, a difference of 7, which passes.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 8) return false;
		}
		return true;
	}

	private boolean toast(int id) {
		// Only the latest toast counts, so an earlier toast with the same text that was followed
		// by another does not match.
		return host.activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static Bitmap image(String path) throws Exception {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void feedIsStoredShownFromTheNextStartAndKeptWhileItsDateStands() throws Exception {
		toLoading(null);
		untilTitle();
		// The first start has no stored feed, so these values come from the fetch made during
		// Loading.
		assertEquals(Arrays.asList("Feed line one", "Feed line two", "Feed line three"), Arrays.asList(G.CDS.CMText));
		assertEquals("http://127.0.0.1:8765/app.html", G.CDS.CMAppUrl);
		assertEquals("http://127.0.0.1:8765/site.html", G.CDS.CMSiteUrl);
		assertEquals("Fuyo four", G.CDS.CMText_fuyo[3]);
		assertEquals("Sample game", G.CDS.LauncherMenu[0][0][0]);
		assertEquals("http://127.0.0.1:8765/cmimage.png", G.CDS.CMImageURL);
		host.finish();

		toLoading("http://127.0.0.1:8765/kept.html");
		// On the second start, Loading draws the feed stored by the first run.
		assertEquals(Arrays.asList("Feed line one", "Feed line two", "Feed line three"), lines("Loading", "_CM_Disp"));
		assertTrue(shows(320, 102, image("server/cmimage.png"), 240, 60));
		host.picture("server-loading-feed");
		untilTitle();
		// Still the seeded value: the fetch made during this Loading left the saved cds as it was.
		assertEquals("http://127.0.0.1:8765/kept.html", G.CDS.CMAppUrl);	// the same date: cds as it was
		host.finish();

		// Stopping the server and nulling the field keeps stopServer from stopping it again.
		server.stop(0);
		server = null;
		toLoading(null);
		untilTitle();									// server down: Loading still ends
	}

	@Test
	public void storedFeedImageThatDoesNotDecodeGivesWayAndLoadingStillEnds() throws Exception {
		// Puts bytes that are not a picture where the game keeps its stored feed image, before the
		// game starts; the test passes if the title is still reached.
		Files.write(RuntimeEnvironment.getApplication().getFileStreamPath(G.CMImageFileName).toPath(), "not a picture".getBytes());
		toLoading(null);
		untilTitle();
	}

	@Test
	public void appButtonOpensTheFeedsAppUrl() throws Exception {
		toLoading(null);
		untilTitle();
		host.tap(480, 787);							// More Apps, fifth of six (TitleMenuCtrl's strip eats x < 416)
		host.frames(10);
		// The shadow application hands back the intent that the tap launched.
		Intent intent = shadowOf(host.activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:8765/app.html", intent.getDataString());
	}

	@Test
	public void storeDialogShowsOfferAndThumbnailEndsUnpaidAndCloses() throws Exception {
		toLoading(null);
		untilTitle();
		tapTo(320, 427, "PlaySeriesSelect");
		tapTo(320, 376, "SeriesBuy");				// series 13, locked
		Bitmap thumb = image("server/thumb/shmusume13@2x.png");
		// Polled, because the thumbnail can arrive some frames after the dialog opens.
		assertTrue(host.until(() -> shows(138, 222, thumb, 10, 10), 40));
		assertEquals(Arrays.asList("shmusume13"), lines("SeriesBuy", "mTitle"));	// what the store stand-in gives
		assertEquals(Arrays.asList("$0.99"), lines("SeriesBuy", "mPrice"));
		host.picture("server-store-dialog");

		host.tap(196, 776);							// Buy
		assertTrue(host.until(() -> toast(R.string.purchase2), 40));
		host.tap(444, 776);							// Back, enabled again
		assertTrue(host.until(() -> !Host.active("SeriesBuy"), 40));
		// Once the dialog has closed, the series layer no longer reports an active buy dialog.
		assertFalse(((SeriesSelectLayer) Sys.GetLayerFromID("SeriesSelect")).getActiveBuyDialog());

		tapTo(140, 824, "TitelMenu");
		tapTo(320, 697, "AlbumSeriesSelect");		// Album, fourth of six
		tapTo(320, 376, "SeriesBuy");				// the same dialog over album mode
		host.tap(444, 776);
		assertTrue(host.until(() -> !Host.active("SeriesBuy"), 40));
	}

	@Test
	public void restoredPurchaseDownloadsItsPackageAndPlaysFromIt() throws Exception {
		// Recorded before the game starts, so that series 13 and 10 are both treated as owned.
		InAppBilling.recordPurchaseForTest("shmusume13", "{\"productId\":\"shmusume13\"}", "sig13");
		InAppBilling.recordPurchaseForTest("shmusume10", "{\"productId\":\"shmusume10\"}", "sig10");
		toLoading(null);
		untilTitle();
		tapTo(320, 427, "PlaySeriesSelect");
		Bitmap reload = BitmapFactory.decodeStream(host.activity.getAssets().open("Images/SeriesTab/reload@2x.png"));
		assertTrue(shows(530, 370, reload, 6, 6));	// series 13 and 10: owned, no package here yet
		assertTrue(shows(530, 514, reload, 6, 6));

		tapTo(320, 520, "SeriesBuy");				// series 10: the server has no package for it
		// For an owned series, the dialog's button carries the reload text instead of Buy.
		assertEquals(host.activity.getString(R.string.btnreload), field(field(Sys.GetLayerFromID("SeriesBuy"), "mBtnBuy"), "_text"));
		host.tap(196, 776);							// Restore
		assertTrue(host.until(() -> toast(R.string.purchase2A), 100));
		host.frames(10);
		assertFalse(Host.active("PackageDL"));
		// With nothing to download, no download layer opens and the series stays in the reload
		// status.
		assertEquals(G.PkgStatus.PkgReload, G.isUnlocked("shmusume10"));
		host.tap(444, 776);							// Back
		assertTrue(host.until(() -> !Host.active("SeriesBuy"), 40));

		tapTo(320, 376, "SeriesBuy");				// series 13
		host.tap(196, 776);							// Restore: downloaded, then played
		assertTrue(host.until(() -> Host.active("Difficulty"), 200));
		assertTrue(toast(R.string.purchase6A));
		byte[] stored = Files.readAllBytes(host.activity.getFileStreamPath("shmusume13.dat").toPath());
		byte[] served = Files.readAllBytes(new File("server/package/shmusume13.dat").toPath());
		// The stored file is the served package encrypted with AES-256 under the game's key, not
		// the raw bytes.
		assertArrayEquals(Utils.encryptAES256(G.getCryptKey(), served), stored);
		assertEquals("Series 13", G.getPackage().getSubtitle());

		host.frames(10);
		tapTo(320, 600, "CharSelect");
		tapTo(120, 250, "PartSelect");
		tapTo(320, 96, "GamePlay");
		host.frames(40);
		host.picture("server-downloaded-board");
		assertEquals("shmusume13", G.PDS.PackageID);
		// Counts the distinct rows among the dealt tiles' Ypos values, which tells which layout
		// was dealt.
		Set<Short> rows = new HashSet<Short>();
		for (int i = 0; i < G.PDS.Hai; ++i) rows.add(G.PDS.HS[i].Ypos);
		assertEquals(3, rows.size());				// its own first layout: 10 by 3 (series 02 deals 6 by 5)
	}
}
