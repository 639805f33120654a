/*
 * Wraps the Google Play BillingClient for one in-app product whose ID is given to the constructor,
 * and keeps a purchased flag both in memory and in the activity's SharedPreferences. setupBilling
 * must be called first: it connects, queries the product's SkuDetails, then checks existing
 * acknowledged purchases, and finally reports through GameAppBillingCallbackIF. Only after that
 * query has stored mSkuDetails can requestBilling launch the purchase flow, whose outcome arrives
 * in mPurchasesUpdatedListener. isPurchasedProduct combines the saved preference with the
 * in-memory flag, and tearDownBilling ends the connection.
 */
package jp.co.veltedor.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

//ゲームアプリ　内部決済用 クラス。
//Google Play に対応してます。
public class GameAppBilling {
	private static final String TAG = "GameAppBilling";//ログ出力用タグ
	private static final boolean DEBUG_FORCE_PURCHASED_PRODUCT = false; // for test
	private static final boolean DEBUG_TEST_BILLING_CONSUME_PRODUCT = false;// for test
	private static final boolean DEBUG_ENABLE_BILLING_LOG = false; // Billingのロギングフラグ
	private static final boolean DEBUG_ENABLE_APPBILLING_LOG = false; // ApplBillingのロギングフラグ

	/**
	 * Receives results on the listener thread: BillingCallbackPayment after a successful details
	 * query or purchase update, BillingCallbackProcessFaild with the library's debug message or
	 * exception message on any failure.
	 */
	public static interface GameAppBillingCallbackIF {
		/**
		 * 
		 * @param billingProductID
		 *            BillingProductID
		 * @param bPurchased
		 *            true なら 購入済み
		 */
		public void BillingCallbackPayment(String billingProductID, boolean bPurchased);

		public void BillingCallbackProcessFaild(String billingProductID, String strError);
	}

	/**
	 * Only stored and returned by getBillingPublicKey; no purchase check in this class reads it.
	 */
	private String mBillingPublicKey = null; // 課金ライセンス用鍵
	private String mBillingProductID = null; // 課金プロダクトID
	private BillingClient mBillingClient = null;
	/**
	 * Set by mSkuDetailsResponseListener when the queried SKU matches mBillingProductID;
	 * requestBilling does nothing while this is null.
	 */
	private SkuDetails mSkuDetails = null;
	/**
	 * In-memory purchase state, set true by a matching purchase; isPurchasedProduct also consults
	 * the saved preference, so this alone does not decide the answer.
	 */
	private boolean mIsPurchasedProduct = false;

	private int mRequestCodePurchase = 0; // 購入リクエスト用のユニークなID
	/**
	 * Shared counter so each instance takes a distinct request code: the first instance gets
	 * 10000, the next 10001, and so on.
	 */
	private static int sRequestCodePurchase = 10000; // GameAppBillingのID作成用

	protected Activity mActivity = null;
	protected Handler mHandler = null;
	protected GameAppBillingCallbackIF mCallbackObject = null;

	//
	// -----------------------------------------------------------------------
	// BillingClient.
	// -----------------------------------------------------------------------
	//

	ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
		@Override
		public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		}
	};

	AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		}
	};

	// Callback for querying a list of product details
	SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {

		// Runs after setupBilling's details query; picks the matching SKU, then checks
		// already-owned purchases before reporting the result.
		@Override
		public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
			// 各商品情報が見られます
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				// A null list skips everything, including the callback, so the caller hears
				// nothing in that case.
				if (skuDetailsList != null) {
					for (int i = 0; i < skuDetailsList.size(); i++) {
						SkuDetails skuDetails = skuDetailsList.get(i);
						Log.d(TAG, "==skuDetails:" + skuDetails.getSku());

						if (skuDetails.getSku().equals(getBillingProductID())) {
							mSkuDetails = skuDetails;
							break;
						}
					}

					// Owned purchases are only checked once the product's details were found;
					// otherwise the callback still fires with the saved or in-memory state.
					if (mSkuDetails != null) {
						Purchase.PurchasesResult ret = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
						if (ret != null && (ret.getResponseCode() == BillingClient.BillingResponseCode.OK)) {
							List<Purchase> purchases_list = ret.getPurchasesList();
							if (purchases_list != null) {
								for (int i1 = 0; i1 < purchases_list.size(); i1++) {
									// Only a purchase of this product that is PURCHASED and
									// already acknowledged counts here; pending or unacknowledged
									// ones leave the flag untouched.
									Purchase purchase_data = purchases_list.get(i1);
									// 承認済みの購入のみ有効とする
									if (purchase_data != null && purchase_data.getSku().equals(getBillingProductID())
											&& purchase_data.getPurchaseState() == Purchase.PurchaseState.PURCHASED
											&& purchase_data.isAcknowledged()) {
										mIsPurchasedProduct = true;
										saveInAppBillingData();
									}
								}
							} else {
								// 購入情報なし
								removeInAppBillingData();
								// Reached only when the purchase list itself is null; an empty
								// list leaves mIsPurchasedProduct as it was.
								mIsPurchasedProduct = false;
							}
						}
					}
					if (mCallbackObject != null) {
						mCallbackObject.BillingCallbackPayment(mBillingProductID, isPurchasedProduct());
					}

				}
			} else {
				if (mCallbackObject != null) {
					String error = billingResult.getDebugMessage();
					mCallbackObject.BillingCallbackProcessFaild(mBillingProductID, error);
				}
			}
		}
	};

	// 購入情報が更新された場合、呼び出す.
	private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

		// Handles results of launchBillingFlow; any non-OK code, including a user cancel, goes to
		// BillingCallbackProcessFaild.
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (purchases != null) {
					for (int i = 0; i < purchases.size(); i++) {
						Purchase purchase_data = purchases.get(i);
						// Pending purchases are skipped by the PURCHASED check, so the flag only
						// turns true once payment completes.
						if (purchase_data != null && purchase_data.getSku().equals(mBillingProductID)
								&& purchase_data.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
								public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
									billingResult.getResponseCode();
								}
							};
							// Acknowledges a new purchase once, with a listener that ignores the
							// result; the product is marked owned right away without waiting for
							// that response.
							if (!purchase_data.isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
										.newBuilder().setPurchaseToken(purchase_data.getPurchaseToken()).build();
								mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
										acknowledgePurchaseResponseListener);
							}
							mIsPurchasedProduct = true;
							if (mIsPurchasedProduct) {
								saveInAppBillingData();
							}
						}
					}
				}
				if (mCallbackObject != null) {
					mCallbackObject.BillingCallbackPayment(mBillingProductID, isPurchasedProduct());
				}

			} else {
				if (mCallbackObject != null) {
					String error = billingResult.getDebugMessage();
					mCallbackObject.BillingCallbackProcessFaild(mBillingProductID, error);
				}
			}
		}
	};

	// コンストラクタ
	public GameAppBilling(Activity activity, Handler handler, String public_key, String productID,
			GameAppBillingCallbackIF callbackobject) {
		// Only stores the arguments; no connection is made until setupBilling runs.
		mActivity = activity;
		mHandler = handler;
		mBillingPublicKey = public_key;
		mBillingProductID = productID;
		mCallbackObject = callbackobject;

		// RequestCode 設定
		mRequestCodePurchase = sRequestCodePurchase++;

	}

	public String getBillingPublicKey() {
		return mBillingPublicKey;
	}

	public String getBillingProductID() {
		return mBillingProductID;
	}

	public SkuDetails getmSkuDetails() {
		return mSkuDetails;
	}

	/**
	 * Builds the preference key by appending "_key" to the product ID, e.g. "coins" gives
	 * "coins_key"; a null ID yields null.
	 */
	public String getBillingProductPrefKey() {
		String ret = null;
		String billing_product_id = getBillingProductID();
		if (billing_product_id != null) {

			ret = billing_product_id + "_key";
		}
		return ret;
	}

	// BillingClientの作成
	public void setupBilling() {

		try {
			// A second call while a client exists is ignored; tearDownBilling must run first to
			// reconnect.
			if (mBillingClient == null) {

				BillingClient.Builder build = BillingClient.newBuilder(mActivity);
				build.setListener(mPurchasesUpdatedListener);
				// Pending purchases are allowed, and they reach mPurchasesUpdatedListener, which
				// does not treat them as owned.
				build.enablePendingPurchases();
				mBillingClient = build.build();
				if (mBillingClient != null) {
					mBillingClient.startConnection(new BillingClientStateListener() {

						@Override
						public void onBillingSetupFinished(BillingResult billingResult) {
							// On a successful connection the single product ID is queried as an
							// INAPP SKU; the answer arrives in mSkuDetailsResponseListener.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								List<String> skuList = new ArrayList<>();
								skuList.add(getBillingProductID());

								SkuDetailsParams.Builder skudparam = SkuDetailsParams.newBuilder();
								skudparam.setSkusList(skuList);
								skudparam.setType(BillingClient.SkuType.INAPP);

								mBillingClient.querySkuDetailsAsync(skudparam.build(), mSkuDetailsResponseListener);

							} else {
								if (mCallbackObject != null) {
									String error = billingResult.getDebugMessage();
									mCallbackObject.BillingCallbackProcessFaild(mBillingProductID, error);
								}
							}

						}

						public void onBillingServiceDisconnected() {
						}
					});
				}
			}
		} catch (Exception e) {
			if (mCallbackObject != null) {
				String error = e.getMessage();
				mCallbackObject.BillingCallbackProcessFaild(mBillingProductID, error);
			}
			// Clearing the client lets a later setupBilling call try again from scratch.
			mBillingClient = null;
		}

	}

	// BillingClientの削除
	public void tearDownBilling() {
		if (mBillingClient != null) {
			mBillingClient.endConnection();
		}
		// Nulling the client makes requestBilling a no-op and lets setupBilling build a new one.
		mBillingClient = null;
	}

	// 課金済みか否か？
	public boolean isPurchasedProduct() {
		// A saved true in preferences wins even when the in-memory flag is false; otherwise the
		// flag decides.
		if (loadInAppBillingData()) {
			return true; // load,save 機能つけてみた
		} else {
			return mIsPurchasedProduct;
		}

	}

	public void requestBilling() {

		// Silently does nothing until setup has connected and the details query has stored
		// mSkuDetails.
		if (mBillingClient != null && mSkuDetails != null) {

			BillingFlowParams.Builder billingbuilder = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails);
			mBillingClient.launchBillingFlow(mActivity, billingbuilder.build());

		}
	}

	// 課金データの保存
	protected void saveInAppBillingData() {
		try {
			String strkey = getBillingProductPrefKey();
			// Read through isPurchasedProduct, so a stored true stays true on every later save.
			boolean purchase_product = isPurchasedProduct();

			SharedPreferences pref = mActivity.getPreferences(Context.MODE_PRIVATE);
			// キーの有無を確認し、取得
			String strDate = pref.getString(strkey, null);
			// The first save while owned creates an indirection: the product key maps to the
			// current millisecond count as a string, and that string is then the key of the
			// boolean.
			if (strDate == null && purchase_product == true) {
				// PrefKeyつくる
				long milisec = System.currentTimeMillis();
				strDate = String.valueOf(milisec);
				// Store values between instances here
				SharedPreferences.Editor editor = pref.edit(); // get editor
				editor.putString(strkey, strDate);
				editor.commit();
			}
			// When the indirection key already exists, the current state is rewritten under it
			// even if false; with no key and no purchase nothing is written.
			if (strDate != null) {
				// unlock product
				SharedPreferences.Editor editor = pref.edit(); // get editor
				editor.putBoolean(strDate, purchase_product);
				editor.commit();
			}

		} catch (Exception e) {

		}

	}

	// 課金データの読み込み
	protected boolean loadInAppBillingData() {
		boolean ret = false;
		try {
			// Restore preferences
			String strkey = getBillingProductPrefKey();
			SharedPreferences settings = mActivity.getPreferences(Context.MODE_PRIVATE);
			String strDate = settings.getString(strkey, null);
			if (strDate != null) {
				// Follows the same two-step lookup as the save: product key to stored string, then
				// that string to the boolean, defaulting to false.
				ret = settings.getBoolean(strDate, false);
			}
			return ret;
		} catch (Exception e) {
			return ret;
		}
	}

	protected void removeInAppBillingData() {
	}

	//
	// -----------------------------------------------------------------------
	// override android.app.Activity.
	// -----------------------------------------------------------------------
	//

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always reports the result as not handled, so the caller's own activity-result logic
		// applies.
		return false;
	}
}
