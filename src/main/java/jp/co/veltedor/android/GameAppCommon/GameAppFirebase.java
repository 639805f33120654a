/*
 * Holds the FirebaseAnalytics instance for the activity, obtained in the constructor, and turns
 * analytics collection on that instance on or off. It also switches crash report collection
 * through the static FirebaseCrash setting, which applies to the whole app whichever instance
 * makes the call.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class GameAppFirebase {

    private FirebaseAnalytics mFirebaseAnalytics = null;
    protected Activity mActivity = null;

    // コンストラクタ
    public GameAppFirebase(Activity activity) {
        mActivity = activity;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Firebase解析設定
        if(mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
        }
    }

    public void setCrashCollectionEnabled(boolean enabled) {
        // クラッシュレポートが不要の場合、ここでfalseにする
        FirebaseCrash.setCrashCollectionEnabled(enabled);
    }
}
