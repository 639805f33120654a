// Stand-in for the Google Mobile Ads SDK (no real SDK here).
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// show opens a plain placeholder dialog; closing it ends the ad.
public class InterstitialAd {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private AdListener mAdListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(() -> {
			mLoaded = true;
			if (mAdListener != null) {
				mAdListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setMessage("Ad")
				.setPositiveButton("Close", null)
				.setOnDismissListener(d -> {
					mLoaded = false;
					mHandler.post(() -> {
						if (mAdListener != null) {
							mAdListener.onAdClosed();
						}
					});
				})
				.show();
	}
}
