// Stand-in for the Google Consent SDK (no real SDK here).
package com.google.ads.consent;

public enum ConsentStatus {
	PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
