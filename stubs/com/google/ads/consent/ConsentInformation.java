// Stand-in for the Google Consent SDK (no real SDK here).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// One instance per application; keeps the status in memory (UNKNOWN until a choice is made).
public class ConsentInformation {
	private static ConsentInformation sInstance;

	private final Context mAppContext;
	private ConsentStatus mStatus = ConsentStatus.UNKNOWN;

	private ConsentInformation(Context appContext) {
		mAppContext = appContext;
	}

	public static ConsentInformation getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mAppContext != app) {
			sInstance = new ConsentInformation(app);
		}
		return sInstance;
	}

	// No location service here: the location is unknown.
	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	public void setConsentStatus(ConsentStatus status) {
		mStatus = status;
	}

	public ConsentStatus getConsentStatus() {
		return mStatus;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(mStatus));
	}
}
