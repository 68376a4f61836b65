// Stand-in for the in-app billing helper: a product on sale.
package pelreren.android.inappbilling;

public class SkuDetails {
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	SkuDetails(String title, String description, String price) {
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
