package jp.co.veltedor.android.GameAppCommon;

import android.content.Context;

public class Misc {

	// A smallest screen width of 600dp or more is a tablet
	public static boolean IsTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean IsPhone(Context context) {
		return !IsTablet(context);
	}

	// Monotonic clock in seconds, with fractions
	public static double ClockTimeSecond() {
		return System.nanoTime() / 1.0e9;
	}
}
