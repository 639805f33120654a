/*
 * Manages AdMob banner and interstitial ads for one banner view. initAdmob stores the context, ad
 * unit IDs and view, then loads both ads. Every request comes from getAdmobRequest, which returns
 * null while ads are disabled, registers the test devices and can add the non-personalized flag.
 * Turning ads on, or changing the non-personalized setting after initAdmob, reloads both ads.
 * Interstitials are rate-limited by a static last-shown time and interval shared by all instances,
 * and a new one is requested after each close. Banner events post a caller-supplied layout
 * callback through the handler.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class GameAppAdmob
{
    private static final String TAG = "GameAppAdmob";
    private static final boolean DEBUG_ADMOB_LOG = false;
    private static final boolean DEBUG_DISABLE_ADMOB = false;  // 広告を無効にする

    protected Context mContext = null;
    protected AdView mAdView = null;
    protected String mBannerID = null;
    protected String mInterstitialID = null;
    protected InterstitialAd mInterstitialAd = null;
    protected boolean _initedAdFlg = false;
    /**
     * Minimum gap between interstitials, in seconds (multiplied by 1000 before comparing with
     * milliseconds); the default 3600 is one hour.
     */
    protected static double sInterstitialAdIntervalTime = 3600;
    /**
     * Time of the last interstitial shown, in milliseconds since the epoch; 0 means none has been
     * shown yet, so the first show is not delayed.
     */
    protected static double sInterstitialAdSaveTime = 0;
    /**
     * Created on the constructing thread's looper, so posted layout callbacks run on that thread.
     */
    protected Handler mHandler = new Handler();
    protected Runnable mUpdateAdViewLayoutCallback = null;

    protected boolean mEnableAdmob = false;
    protected boolean mIsNonPersonalized = false;

    // インタースティシャルアドの間隔時間設定
    static public void setInterstitialAdIntervalTime(double intervalTime) {
        sInterstitialAdIntervalTime = intervalTime;
    }

    static public double getInterstitialAdIntervalTime() {
        return sInterstitialAdIntervalTime;
    }

    public void setNonPersonalized(boolean isNonPersonalized) {
        // Requests are rebuilt only when the value actually changes, and refreshRequest does
        // nothing before initAdmob.
        if(mIsNonPersonalized != isNonPersonalized) {
            mIsNonPersonalized = isNonPersonalized;
            refreshRequest();
        }
    }

    public boolean isNonPersonalized() {
        return mIsNonPersonalized;
    }

    public void setEnableAdmob(boolean enable) {
        if(mEnableAdmob != enable) {
            mEnableAdmob = enable;
            // Disabling only blocks future requests and shows; enabling reloads both ads if
            // initAdmob has already run.
            if(mEnableAdmob) {
                refreshRequest();
            }
        }
    }

    public boolean isEnableAdmob() {
        return mEnableAdmob;
    }

    public void initAdmob(Context context, AdView adview, String bannerID, String interstitialID)
    {
        if(context != null && adview != null) {
            mContext = context;
            mBannerID = bannerID;
            mInterstitialID = interstitialID;

            // A new view is configured only when it differs from the stored one, so repeated calls
            // with the same view just reload the ads.
            if (mAdView != adview) {
                mAdView = adview;
                mAdView.setAdUnitId(mBannerID);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdListener(new ToastAdListener(mContext));
            }

            // Set before loading so that later setting changes can trigger refreshRequest.
            _initedAdFlg = true;
            initAdmobBannerView();
            initInterstitialAdView();
        }
    }

    // 更新用コールバック設定(ToastAdListenerの各イベントで呼ばれる)
    public void setUpdateAdviewLayoutCallback(Runnable callback) {
        mUpdateAdViewLayoutCallback = callback;
    }

	public void updateAdviewLayout() {
        if(mUpdateAdViewLayoutCallback != null) {
            // The callback is posted rather than run, so ad listener events never run layout code
            // directly.
            mHandler.post(mUpdateAdViewLayoutCallback);
        }
    }

    // 広告ビューの初期化
    public void initAdmobBannerView()
    {
        // 広告チェック
        if(!isEnableAdmob() || mAdView == null) {
            return;
        }

        // 呼び出し
        AdRequest request = getAdmobRequest();
        if (request != null) {
            mAdView.loadAd(request);
        }

        return;
    }

    // インタースティシャルアドの表示
    // 前回の表示時間から間隔を決めて表示する
    // true:表示された false:表示されなかった
    // タイマーで呼び出す場合、主スレッドに戻すためにinterstitialAdActionを呼ぶ
    public boolean showAdMobInterstitialAd(Handler handler, Runnable interstitialAdAction) {
        // 非表示
        if(!isEnableAdmob()) {
            return false;
        }

		long now = System.currentTimeMillis();
        // Example: with the default 3600 s, an interstitial shown at time T blocks calls up to and
        // including T+3,600,000 ms (the check uses >=); a call at T+3,600,001 may show again.
        if (sInterstitialAdSaveTime != 0) {
            double nextInterstitialAdTime = sInterstitialAdIntervalTime * 1000;
            if(nextInterstitialAdTime >= now - sInterstitialAdSaveTime) {
                return false;
            }
        }

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // The action is only queued here; it runs later on the handler's thread, after show()
            // has been called.
            if (handler != null && interstitialAdAction != null) {
                // 主スレッドに戻す
                handler.post(interstitialAdAction);
            }
            mInterstitialAd.show();

			// The time is recorded only when an ad is shown, so a call made while nothing is
			// loaded can be retried at once.
			sInterstitialAdSaveTime = System.currentTimeMillis();
			return true;
		}

        return  false;
    }

    // テスト端末一覧
    public static ArrayList<String> getAdmobTestDevices() {
        // Every request registers these IDs as test devices.
        ArrayList<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("04A17E1B7765AFD6CB01D3E220273CB4");
        testDeviceIds.add("311AADE89B64BB3CD24962A23BF028A3");
        testDeviceIds.add("E4D7096E92D7819B4F3031795601507C");

        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("047DEB67231E3B4A994F9D1AD2FE65A1");
        testDeviceIds.add("FC580C887DA28C0E8894D1437B037165");
        testDeviceIds.add("59E2C97166187A8EA21E7211A8C253C9");
        testDeviceIds.add("2445EA542AE2DDE555CE339EDBE7584B");
        testDeviceIds.add("2D1B88E1095D61F8CBE2BCCEB0C7900D");

        return testDeviceIds;
    }

    // リクエスト取得
    public AdRequest getAdmobRequest() {
        // A null request makes both the banner and interstitial loaders skip loading.
        if(!isEnableAdmob()) { return null; }
        AdRequest.Builder builder = new AdRequest.Builder();

        // テスト端末
        ArrayList<String> testDeviceIds = getAdmobTestDevices();
        for(int i = 0; i < testDeviceIds.size(); i++) {
            builder = builder.addTestDevice(testDeviceIds.get(i));
        }

        if(isNonPersonalized()) {
            // 非パーソナライズド広告を指定するためNPAを有効にする
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" on the AdMob adapter marks the request as asking for
            // non-personalized ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // ビルドでリクエスト取得
        return builder.build();
    }

    // インタースティシャル広告の初期化、作成済みならリクエストのみ行う
    private void initInterstitialAdView()
    {
        // The interstitial object is created once; its close listener requests the next ad so one
        // can be loaded for the next show.
        if(mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(mInterstitialID);
            requestNewInterstitial();

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
        }
        else {
            requestNewInterstitial();
        }
    }

    // 広告ビューのリクエスト新規作成
    private void requestNewInterstitial() {
        if(mInterstitialAd != null) {
            AdRequest request = getAdmobRequest();
            if(request != null) {
                mInterstitialAd.loadAd(request);
            }
        }
    }

    // リクエスト条件の変更
    protected void refreshRequest() {
        // Before initAdmob the context and IDs are unset, so nothing is loaded until then.
        if(_initedAdFlg && isEnableAdmob()) {
            initAdmobBannerView();
            initInterstitialAdView();
        }
    }

    // アドレスポンス処理
    public class ToastAdListener extends AdListener {
        private Context mContext;
        public ToastAdListener(Context context) {
            mContext = context;
        }

        @Override
        public void onAdLoaded()
        {
			// Loaded, opened, closed and left-application events post the layout callback; a load
			// failure does nothing.
			updateAdviewLayout();
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
        }

        @Override
        public void onAdOpened()
        {
			updateAdviewLayout();
        }

        @Override
        public void onAdClosed() {
			updateAdviewLayout();
        }

        @Override
        public void onAdLeftApplication() {
			updateAdviewLayout();
        }
    }
}
