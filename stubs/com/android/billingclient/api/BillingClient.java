// Stand-in for the Google Play Billing Library (no real SDK here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// The store answers unpaid: it knows only the products and purchases a test has put in it.
public class BillingClient {
	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int BILLING_UNAVAILABLE = 3;
	}

	public static class SkuType {
		public static final String INAPP = "inapp";
	}

	public static class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Does nothing in this stub, unlike the library, whose build requires pending purchases to
		 * be enabled.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}

	private static final LinkedHashMap<String, SkuDetails> sProducts = new LinkedHashMap<>();
	private static final ArrayList<Purchase> sPurchases = new ArrayList<>();

	// Test only: registers a product the store knows.
	public static void registerProduct(String sku, String title, String description, String price) {
		sProducts.put(sku, new SkuDetails(sku, title, description, price));
	}

	// Test only: records a purchase of sku.
	public static void recordPurchase(String sku, boolean acknowledged) {
		sPurchases.add(new Purchase(sku, acknowledged));
	}

	// Test only: empties the store.
	public static void resetStore() {
		sProducts.clear();
		sPurchases.clear();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener mListener;
	private boolean mConnected = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	// Reports later on the main thread, and only while connected.
	private void report(Runnable r) {
		mHandler.post(() -> {
			if (mConnected) {
				r.run();
			}
		});
	}

	/**
	 * Always reports OK here, unlike the library, which binds to the Play service and can fail.
	 */
	public void startConnection(BillingClientStateListener listener) {
		mConnected = true;
		report(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
	}

	public void endConnection() {
		mConnected = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> list = new ArrayList<>();
		for (String sku : params.mSkus) {
			if (sProducts.containsKey(sku)) {
				list.add(sProducts.get(sku));
			}
		}
		report(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(sPurchases) : new ArrayList<>();
		return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Always fails with BILLING_UNAVAILABLE in this stub, where the library opens its purchase
		// screen.
		BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
				"Stand-in store: no payment is taken here");
		report(() -> mListener.onPurchasesUpdated(result, null));
		return result;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		for (Purchase p : sPurchases) {
			if (p.getPurchaseToken().equals(params.mToken)) {
				p.mAcknowledged = true;
			}
		}
		report(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
	}
}
