// Stand-in for the Google Mobile Ads SDK (no real SDK here).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Keeps what it is given: the test devices and the extras bundles per network.
public class AdRequest {
	private final List<String> mTestDevices;
	private final HashMap<Class<?>, Bundle> mExtras;

	private AdRequest(Builder builder) {
		mTestDevices = builder.mTestDevices;
		mExtras = builder.mExtras;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return mExtras.get(adapterClass);
	}

	public static class Builder {
		private final List<String> mTestDevices = new ArrayList<>();
		private final HashMap<Class<?>, Bundle> mExtras = new HashMap<>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			mExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
