// Stand-in for the Google Mobile Ads SDK (no real SDK here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int mHeightDp;

	private AdSize(int heightDp) {
		mHeightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
	}
}
