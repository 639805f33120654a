// Stand-in for the Google Play Billing Library (no real SDK here).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	final String mToken;

	private AcknowledgePurchaseParams(String token) {
		mToken = token;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private String mToken;

		public Builder setPurchaseToken(String token) {
			mToken = token;
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(mToken);
		}
	}
}
