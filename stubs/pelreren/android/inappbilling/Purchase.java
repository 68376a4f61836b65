// Stand-in for the in-app billing helper: an owned product.
package pelreren.android.inappbilling;

public class Purchase {
	private final String mSku;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String sku, String originalJson, String signature) {
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
