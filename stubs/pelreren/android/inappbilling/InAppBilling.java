// Stand-in for the in-app billing helper: the store is out of reach. Setup succeeds, every product
// asked for is on sale, nothing is owned unless a test records it, and every purchase ends unpaid.
// Listeners are called at once, on the caller's thread.
package pelreren.android.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;

public class InAppBilling {
	private static final LinkedHashMap<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** For tests only: later inventory queries report this purchase as owned. */
	public static void recordPurchaseForTest(String sku, String originalJson, String signature) {
		sOwned.put(sku, new Purchase(sku, originalJson, signature));
	}

	/** For tests only: forgets what recordPurchaseForTest recorded. */
	public static void forgetPurchasesForTest() {
		sOwned.clear();
	}

	public InAppBilling(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		if (querySkuDetails && skus != null) {
			for (String sku : skus) {
				inv.addSkuDetails(sku, new SkuDetails(sku, "", "$0.99"));
			}
		}
		for (Purchase purchase : sOwned.values()) {
			inv.addPurchase(purchase);
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inv);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable"), null);
	}

	/** No purchase screen is ever opened, so no result is billing's: always true, passing it on. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	public void dispose() {
	}
}
