// Stand-in for Firebase Analytics (no real SDK here).
package com.google.firebase.analytics;

import android.content.Context;

// One instance per application; keeps the collection switch.
public class FirebaseAnalytics {
	private static FirebaseAnalytics sInstance;

	private final Context mAppContext;
	private boolean mEnabled = true;

	private FirebaseAnalytics(Context appContext) {
		mAppContext = appContext;
	}

	public static FirebaseAnalytics getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mAppContext != app) {
			sInstance = new FirebaseAnalytics(app);
		}
		return sInstance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	// Test getter.
	public boolean isAnalyticsCollectionEnabled() {
		return mEnabled;
	}
}
