// Stand-in for Firebase Crash Reporting (no real SDK here).
package com.google.firebase.crash;

// Keeps the collection switch.
public class FirebaseCrash {
	private static boolean sEnabled = true;

	public static void setCrashCollectionEnabled(boolean enabled) {
		sEnabled = enabled;
	}

	// Test getter.
	public static boolean isCrashCollectionEnabled() {
		return sEnabled;
	}
}
