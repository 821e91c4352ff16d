/*
 * Stand-in for the Heyzap ad SDK (an ad service, not rebuilt here): display
 * reports the ad shown, dismiss reports it hidden.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialOverlay {

	public static void display(Activity activity) {
		if (HeyzapAds.listener != null)
			HeyzapAds.listener.onShow("default");
	}

	public static void dismiss() {
		if (HeyzapAds.listener != null)
			HeyzapAds.listener.onHide("default");
	}
}
