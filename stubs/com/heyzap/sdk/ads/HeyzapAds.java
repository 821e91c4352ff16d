/*
 * Stand-in for the Heyzap ad SDK (an ad service, not rebuilt here): start keeps
 * the listener and reports an ad available.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

	static OnAdDisplayListener listener;

	public static void start(Activity activity, OnAdDisplayListener onAdDisplayListener) {
		listener = onAdDisplayListener;
		listener.onAvailable("default");
	}

	public static boolean hasStarted() {
		return listener != null;
	}
}
