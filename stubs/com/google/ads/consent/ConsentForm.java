// Stand-in for the Google Consent SDK (no real SDK here).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

// A plain dialog with one button per option asked for.
public class ConsentForm {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Builder mBuilder;

	private ConsentForm(Builder builder) {
		mBuilder = builder;
	}

	/**
	 * Only checks that a URL was given, where the SDK loads its form from that URL.
	 */
	public void load() {
		ConsentFormListener l = mBuilder.mListener;
		mHandler.post(() -> {
			if (mBuilder.mUrl == null) {
				l.onConsentFormError("No privacy policy URL");
			} else {
				l.onConsentFormLoaded();
			}
		});
	}

	public void show() {
		// Shows a plain AlertDialog with one button per option, where the SDK shows its web form.
		AlertDialog.Builder b = new AlertDialog.Builder(mBuilder.mContext)
				.setTitle("Ads consent")
				.setMessage("Privacy policy: " + mBuilder.mUrl)
				.setCancelable(false);
		if (mBuilder.mPersonalized) {
			b.setPositiveButton("Personalized ads", (d, w) -> close(ConsentStatus.PERSONALIZED, false));
		}
		if (mBuilder.mNonPersonalized) {
			b.setNegativeButton("Non-personalized ads", (d, w) -> close(ConsentStatus.NON_PERSONALIZED, false));
		}
		if (mBuilder.mAdFree) {
			b.setNeutralButton("Ad-free", (d, w) -> close(null, true));
		}
		b.show();
		mHandler.post(() -> mBuilder.mListener.onConsentFormOpened());
	}

	// Stores the choice (ad-free keeps the stored status) and reports it.
	private void close(ConsentStatus status, boolean adFree) {
		ConsentInformation info = ConsentInformation.getInstance(mBuilder.mContext);
		if (status != null) {
			info.setConsentStatus(status);
		}
		ConsentStatus stored = info.getConsentStatus();
		mHandler.post(() -> mBuilder.mListener.onConsentFormClosed(stored, adFree));
	}

	public static class Builder {
		private final Context mContext;
		private final URL mUrl;
		private ConsentFormListener mListener;
		private boolean mPersonalized, mNonPersonalized, mAdFree;

		public Builder(Context context, URL privacyPolicyUrl) {
			mContext = context;
			mUrl = privacyPolicyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			mListener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			mPersonalized = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			mNonPersonalized = true;
			return this;
		}

		public Builder withAdFreeOption() {
			mAdFree = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
