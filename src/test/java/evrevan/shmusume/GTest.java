/*
 * Checks G's storage paths without an activity loop: the store catalogue and purchases, the
 * one-time import of the old clear record, and encrypted package loading. Each test uses setUp's
 * application context and fresh save structs. Results are read back through G's accessors and the
 * files G writes.
 */
package evrevan.shmusume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelreren.android.inappbilling.IabResult;
import pelreren.android.inappbilling.Purchase;
import pelreren.core.Utils;

import evrevan.shmusume.shanghai.PlayDataStruct;
import evrevan.shmusume.shanghai.SaveDataStruct;

@RunWith(RobolectricTestRunner.class)
public class GTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// G reads its context and resources from these statics, so they are set before any G call.
		G._context = app;
		G._resources = app.getResources();
		G.PDS = new PlayDataStruct();
		G.SDS = new SaveDataStruct();
	}

	@Test
	public void storeOffersASeriesButEveryPurchaseEndsUnpaid() {
		G._activity = Robolectric.buildActivity(android.app.Activity.class).get();
		G.loadCatalog();
		G.startSetupIab(app);
		G.requestPurchaseItemIab(new String[][] { { "05" } });
		String productId = G.getCatalog().getProductID("shmusume05");
		ProductInfo info = G.productList.get(productId);
		assertEquals(ProductInfo.PIState.PISell, info.getState());
		assertFalse(info.getPrice().isEmpty());

		final IabResult[] result = new IabResult[1];
		final Purchase[] bought = new Purchase[1];
		// The asserts right after this call expect the listener to have been called before
		// requestPurchaseIab returns.
		G.requestPurchaseIab(productId, (r, p) -> { result[0] = r; bought[0] = p; });
		assertTrue(result[0].isFailure());
		assertNull(bought[0]);
		assertEquals(G.PkgStatus.PkgLocked, G.isUnlocked("shmusume05"));
		assertEquals(G.PkgStatus.PkgUnlocked, G.isUnlocked(G.DefaultPackageID));
	}

	@Test
	public void oldClearRecordIsImportedOnce() throws Exception {
		// Writes the layout OldClearLog.Load reads: three ints, three 15-int arrays, then two
		// ints, 50 ints in all. Stages 0 to 5 are played twice and cleared once.
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("clearlog.dat", 0))) {
			out.writeInt(1);	// girls cleared
			out.writeInt(6);	// level count
			out.writeInt(0x3f);	// level flags
			for (int i = 0; i < 15; i++) out.writeInt(i < 6 ? 2 : 0);	// plays
			for (int i = 0; i < 15; i++) out.writeInt(i < 6 ? 1 : 0);	// clears
			for (int i = 0; i < 15; i++) out.writeInt(i < 6 ? 90 + i : 0);	// best times
			out.writeInt(2);	// difficulty
			out.writeInt(0);	// completed
		}
		G.Convert_SDS();
		assertEquals(1, G.SDS.ClearGirls);
		assertEquals(6, G.SDS.ClearLevelCount);
		assertEquals(2, G.SDS.PlayCount[5]);
		// Stage 5's best time was written as 90 + 5.
		assertEquals(95, G.SDS.BestTime[5]);
		assertEquals(2, G.SDS.Difficulty);
		// The import also writes the new save file.
		assertTrue(G.isExistSDS());

		// imported once: a save with no plays stays as it is
		G.SDS = new SaveDataStruct();
		// The old file was deleted after the first import, so this call leaves the empty struct
		// untouched.
		G.Convert_SDS();
		assertEquals(0, G.SDS.PlayCount[5]);
		assertEquals(0, G.SDS.ClearGirls);
	}

	@Test
	public void withoutAnOldRecordNothingHappens() {
		// With no clearlog.dat, Load's failed open leaves every field zero and no save is written.
		G.Convert_SDS();
		assertEquals(0, G.SDS.PlayCount[0]);
		assertFalse(G.isExistSDS());
	}

	@Test
	public void downloadedPackageRoundTripsThroughEncryption() throws Exception {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (InputStream in = app.getAssets().open("shmusume02.dat")) {
			in.transferTo(plain);
		}
		try (FileOutputStream out = app.openFileOutput("shmusume05.dat", 0)) {
			// Encrypts the bundled plain package with G's key, as a downloaded package is stored.
			out.write(Utils.encryptAES256(G.getCryptKey(), plain.toByteArray()));
		}
		G.loadPackage("shmusume05");
		assertNotNull(G.getPackage());
		// The decrypted package gives the same tile count that the plain asset holds for index 0.
		assertEquals(30, G.getPackage().getHaiCount(0));

		// anything but the key's encryption is refused
		try (FileOutputStream out = app.openFileOutput("shmusume06.dat", 0)) {
			// These unencrypted bytes fail decryption, so loadPackage leaves no package.
			out.write(plain.toByteArray());
		}
		G.loadPackage("shmusume06");
		assertNull(G.getPackage());
	}
}
