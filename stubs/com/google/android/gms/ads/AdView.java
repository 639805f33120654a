// Stand-in for the Google Mobile Ads SDK (no real SDK here).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

// A placeholder banner: a solid bar of the ad size's height with the word "Ad" on it.
public class AdView extends TextView {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdSize mAdSize;
	private AdListener mAdListener;
	private AdRequest mAdRequest;
	private boolean mStopped = false;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setTextSize(20);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	// Test getter: the last request loaded.
	public AdRequest getAdRequest() {
		return mAdRequest;
	}

	public void loadAd(AdRequest request) {
		mAdRequest = request;
		mStopped = false;
		int height = mAdSize.getHeightInPixels(getContext());
		// Sized at once, so the height is right before the next layout pass.
		layout(getLeft(), getTop(), getRight(), getTop() + height);
		setHeight(height);
		setVisibility(VISIBLE);
		mHandler.post(() -> {
			if (!mStopped && mAdListener != null) {
				mAdListener.onAdLoaded();
			}
		});
	}

	public void pause() {
		mStopped = true;
	}

	public void destroy() {
		mStopped = true;
	}
}
