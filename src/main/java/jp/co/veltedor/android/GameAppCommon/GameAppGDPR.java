/*
 * Maps the consent SDK's status onto AdMob and Firebase settings and shows a consent form to users
 * in, or possibly in, the EEA. requestConsentInfoUpdate asks the SDK for the status. Inside the
 * EEA or an unknown region, that status is applied through setupConsentStatus, and an UNKNOWN
 * status posts showConsentForm; elsewhere PERSONALIZED is forced. When the form closes, the chosen
 * status is applied again, and if it is still UNKNOWN the activity is finished. Optional callbacks
 * are posted on mHandler only when both the handler and the callback are non-null.
 */
package jp.co.veltedor.android.GameAppCommon;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GameAppGDPR {

    private static final String TAG = "GameAppGDPR";
    private static final boolean DEBUG_ENABLE_GDPR_FLG = false;

    protected Activity mActivity = null;
    protected Handler mHandler = null;
    protected GameAppAdmob mGameAppAdmob = null;
    protected GameAppFirebase mGameAppFirebase = null;
    protected Runnable mAdFreeOptionCallback = null;
    protected Runnable mConsentStatusUpdatedCallback = null;
    protected Runnable mClosedConsentFormCallback = null;
    /**
     * Last status passed to setupConsentStatus; it stays UNKNOWN until the first successful info
     * update or form close, and it is recorded even if applying the settings threw.
     */
    protected ConsentStatus _setupedConsentStatus = ConsentStatus.UNKNOWN;
    /**
     * Parsed only inside showConsentForm, so setPrivacyPolicyUrl must be called before the form is
     * built to take effect.
     */
    protected String mPrivacyPolicyUrl = VELTEDOR_PRIVACY_POLICY_URL;
    /**
     * Assigned before load() is called, so the loaded callback can call show() on it.
     */
    protected ConsentForm mConsentForm = null;

    // AdMob Publisher ID
    protected static final String ADMOB_PUBLISHER_ID = "pub-0000000000000000";
    // プライバシーポリシー
    protected static final String VELTEDOR_PRIVACY_POLICY_URL = "http://www.company.example/privacypolicy/privacypolicy_mobileapp.html";

    /**
     * The AdMob and Firebase objects may be null, in which case the setup methods skip them; with
     * a null handler, no callback is ever posted.
     */
    public GameAppGDPR(final Activity activity,
        final Handler handler,
        final GameAppAdmob gameappAdmob,
        final GameAppFirebase gameappFirebase) {

      mActivity = activity;
      mHandler = handler;
      mGameAppAdmob = gameappAdmob;
      mGameAppFirebase = gameappFirebase;
    }

    private static void setDebugEnableGDPR(Activity activity) {
    }

    /**
     * Static so callers can query the region without an instance; it delegates to the SDK
     * singleton for this activity.
     */
    public static boolean isRequestLocationInEeaOrUnknown(Activity activity) {
      return ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
    }

    /**
     * When set, the form also offers an ad-free choice, and picking it posts this callback instead
     * of applying any status.
     */
    public void setAdFreeOptionCallback(Runnable r) {
      mAdFreeOptionCallback = r;
    }

    public void setConsentStatusUpdatedCallback(Runnable r) {
      mConsentStatusUpdatedCallback = r;
    }

    public void setClosedConsentFormCallback(Runnable r) {
      mClosedConsentFormCallback = r;
    }

    public void setPrivacyPolicyUrl(String url) {
      mPrivacyPolicyUrl = url;
    }

    /**
     * Ads enabled and personalized; analytics and crash collection on.
     */
    protected void setupConsent_PERSONALIZED() {

      // AdMobの設定
      if (mGameAppAdmob != null) {
        mGameAppAdmob.setEnableAdmob(true);
        mGameAppAdmob.setNonPersonalized(false);
      }

      // Firebaseの設定
      if (mGameAppFirebase != null) {
        mGameAppFirebase.setAnalyticsCollectionEnabled(true);
        mGameAppFirebase.setCrashCollectionEnabled(true);
      }
    }

    /**
     * Ads enabled but non-personalized; analytics and crash collection off.
     */
    protected void setupConsent_NON_PERSONALIZED() {

      // AdMobの設定
      if (mGameAppAdmob != null) {
        mGameAppAdmob.setEnableAdmob(true);
        mGameAppAdmob.setNonPersonalized(true);
      }

      // Firebaseの設定
      if (mGameAppFirebase != null) {
        mGameAppFirebase.setAnalyticsCollectionEnabled(false);
        mGameAppFirebase.setCrashCollectionEnabled(false);
      }
    }

    /**
     * Ads disabled and all collection off, until the user gives consent.
     */
    protected void setupConsent_UNKNOWN() {

      // AdMobの設定
      if (mGameAppAdmob != null) {
        mGameAppAdmob.setEnableAdmob(false);
        mGameAppAdmob.setNonPersonalized(true);
      }

      // Firebaseの設定
      if (mGameAppFirebase != null) {
        mGameAppFirebase.setAnalyticsCollectionEnabled(false);
        mGameAppFirebase.setCrashCollectionEnabled(false);
      }
    }

    /**
     * Only UNKNOWN, or any other value through default, runs r. A null status makes the switch
     * throw, which is caught, and null is then recorded.
     */
    protected void setupConsentStatus(ConsentStatus consentStatus, Runnable r) {
      try {
        switch (consentStatus) {
          case PERSONALIZED:
            // パーソナライズ広告可
            setupConsent_PERSONALIZED();
            break;
          case NON_PERSONALIZED:
            // 非パーソナライズ広告可
            setupConsent_NON_PERSONALIZED();
            break;
          case UNKNOWN:
          default:
            // 広告不可
            setupConsent_UNKNOWN();
            // Posted rather than run, so r executes after this method returns and after the new
            // status has been recorded.
            if (r != null && mHandler != null) {
              mHandler.post(r);
            }
            break;
        }
      } catch (Exception e) {
      }
      _setupedConsentStatus = consentStatus;
    }

    public ConsentStatus getSetupedConsentStatus() {
      return _setupedConsentStatus;
    }

    // 拡張：EU在住の場合、ユーザー同意取得
    public void requestConsentInfoUpdate() {
      // Publisher ID
      String[] publisherIds = {ADMOB_PUBLISHER_ID};
      // The update is asynchronous; exactly one of the two listener methods reports the result.
      ConsentInformation.getInstance(mActivity).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
          // User's consent status successfully updated.
          // EU在住の場合のみ、ユーザー同意を取得する
          if (isRequestLocationInEeaOrUnknown(mActivity)) {
            setupConsentStatus(consentStatus, new Runnable() {
              @Override
              public void run() {
                showConsentForm();
              }
            });
          } else {
            // EU以外の地域で実行する場合、パーソナライズ広告表示可能とする
            // (非パーソナライズ広告表示の強制にしたい場合は、下記をsetupConsent_NON_PERSONALIZED()に変更すること)
            setupConsentStatus(ConsentStatus.PERSONALIZED, null);
          }
          // Posted after the status is applied, so the callback can read it through
          // getSetupedConsentStatus; for UNKNOWN it runs after the posted showConsentForm.
          if (mHandler != null && mConsentStatusUpdatedCallback != null) {
            mHandler.post(mConsentStatusUpdatedCallback);
          }
        }

        // On failure no settings are applied and no callback is posted, so the last applied status
        // stays in effect.
        @Override
        public void onFailedToUpdateConsentInfo(String errorDescription) {
          // User's consent status failed to update.
          Log.d(TAG, "==requestConsentInfoUpdate: onFailedToUpdateConsentInfo [failed] :" + errorDescription);
        }
      });
    }

    // EUの場合の同意ダイアログ表示
    public void showConsentForm() {
      // Stays null if mPrivacyPolicyUrl cannot be parsed as a URL.
      URL privacyUrl = null;
      try {
        privacyUrl = new URL(mPrivacyPolicyUrl);
      } catch (MalformedURLException e) {
        Log.d(TAG, "==showConsentForm Error:" + e.toString());
        e.printStackTrace();
      }

      ConsentFormListener listener = new ConsentFormListener() {
        // Loading is asynchronous, so the form is shown only from this callback.
        @Override
        public void onConsentFormLoaded() {
          // Consent form loaded successfully.
          mConsentForm.show();
        }

        @Override
        public void onConsentFormOpened() {
          // Consent form was displayed.
        }

        // A user who closes the form with UNKNOWN status gets ads disabled and the activity
        // finished; otherwise the status callback and then the closed-form callback are posted, in
        // that order. Choosing ad-free applies no status and does not post the closed-form
        // callback.
        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
          // Consent form is closed.
          if (userPrefersAdFree == false) {
            // アプリ終了
            Runnable r = new Runnable() {
              @Override
              public void run() {
                Log.d(TAG, "==showConsentForm App finish!!");
                mActivity.finish();
              }
            };
            setupConsentStatus(consentStatus, r);
            if (mHandler != null) {
              if (mConsentStatusUpdatedCallback != null) {
                mHandler.post(mConsentStatusUpdatedCallback);
              }
              if (mClosedConsentFormCallback != null) {
                mHandler.post(mClosedConsentFormCallback);
              }
            }
          } else if (mAdFreeOptionCallback != null && mHandler != null) {
            // 広告除去オプションを実行する
            mHandler.post(mAdFreeOptionCallback);
          }
        }

        @Override
        public void onConsentFormError(String errorDescription) {
          // Consent form error.
          Log.d(TAG, "==showConsentForm onConsentFormError:" + errorDescription);
        }
      };
      // The ad-free option is offered only when a callback exists to handle that choice.
      if (mAdFreeOptionCallback != null) {
        mConsentForm = new ConsentForm.Builder(mActivity, privacyUrl)
            .withListener(listener)
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build();
      } else {
        mConsentForm = new ConsentForm.Builder(mActivity, privacyUrl)
            .withListener(listener)
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build();
      }

      // Starts the asynchronous load; show() happens in onConsentFormLoaded.
      mConsentForm.load();
    }
}
