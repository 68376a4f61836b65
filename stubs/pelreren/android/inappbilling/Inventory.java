// Stand-in for the in-app billing helper: the products on sale and the ones owned.
package pelreren.android.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Inventory {
	private final HashMap<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final HashMap<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addSkuDetails(String sku, SkuDetails details) {
		mSkuMap.put(sku, details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/** A copy, so the caller may add purchases while going through it. */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
