// Stand-in for the Google Play Billing Library (no real SDK here).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	public static class PurchaseState {
		public static final int PURCHASED = 1;
	}

	public static class PurchasesResult {
		private final int mResponseCode;
		private final List<Purchase> mList;

		PurchasesResult(int responseCode, List<Purchase> list) {
			mResponseCode = responseCode;
			mList = list;
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		public List<Purchase> getPurchasesList() {
			return mList;
		}
	}

	private final String mSku;
	boolean mAcknowledged;

	Purchase(String sku, boolean acknowledged) {
		mSku = sku;
		mAcknowledged = acknowledged;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * Always PURCHASED here, while the library can also report PENDING.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return mAcknowledged;
	}

	public String getPurchaseToken() {
		return "token." + mSku;
	}
}
