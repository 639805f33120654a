// Stand-in for the Google Play Billing Library (no real SDK here).
package com.android.billingclient.api;

public class SkuDetails {
	private final String mSku, mTitle, mDescription, mPrice;

	SkuDetails(String sku, String title, String description, String price) {
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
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
