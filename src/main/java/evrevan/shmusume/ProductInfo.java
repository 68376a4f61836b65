/*
 * Holds one purchasable item's display strings, IDs and purchase state through plain setters and
 * getters, with no checks.
 */
package evrevan.shmusume;

public class ProductInfo {

	public enum PIState {
		PIDefault,
		PIGetData,
		PISell,
		PIBought,
		PIReload,
		PINotSell,
	};
	
	private String mTitle;
	private String mDesc;
	private String mPrice;
	private String mPriceLocale;
	private String mItemID;
	private String mProductId;
	private PIState mState;
	
	/**
	 * Title, description, price and product ID start as empty strings; price locale, item ID and
	 * state stay null until set.
	 */
	public ProductInfo() {
		mTitle = "";
		mDesc = "";
		mPrice = "";
		mProductId = "";
	}
	
	public void setState(PIState _state) {
		mState = _state;
	}
	
	public PIState getState() {
		return mState;
	}

	public void setTitle(String _title) {
		mTitle = _title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setDesc(String _desc) {
		mDesc = _desc;
	}
	
	public String getDesc() {
		return mDesc;
	}
	
	public void setPrice(String _price) {
		mPrice = _price;
	}
	
	public void setProductId(String _product_id) {
		mProductId = _product_id;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	public void setPriceLocale(String _price_locale) {
		mPriceLocale = _price_locale;
	}
	
	public String getPriceLocale() {
		return mPriceLocale;
	}
	
	public void setItemId(String _item_id) {
		mItemID = _item_id;
	}
	
	public String getItemId() {
		return mItemID;
	}
	
	public String getProductId() {
		return mProductId;
	}
	
}
