/*
 * A MoPub custom interstitial backed by Heyzap, always shown on the Unity player's current
 * activity. A load reports success at once if Heyzap has already started. Otherwise it starts
 * Heyzap with a listener that turns Heyzap display events into MoPub listener calls. Because the
 * MoPub listener lives in a static field, those events go to whichever instance loaded most
 * recently.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialOverlay;
import com.heyzap.sdk.ads.OnAdDisplayListener;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class CustomHeyzap extends CustomEventInterstitial {
	
	/**
	 * Static and overwritten on every load, and read by the Heyzap listener each time an event
	 * fires.
	 */
	private static CustomEventInterstitialListener mCustomEventInterstitialListener;
	Context mContext;
		
	@Override
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mCustomEventInterstitialListener = customEventInterstitialListener;
		// The passed context only has to be an Activity. The ad itself uses
		// UnityPlayer.currentActivity.
		if(!(context instanceof Activity)) {
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}
		else
		{
			mContext = UnityPlayer.currentActivity;
			Log.i("mopub", "HeyZap loaded");
			// After the first start, later loads report loaded immediately, and HeyzapAds.start is
			// not called again.
			if (HeyzapAds.hasStarted()) {
				Log.i("mopub", "HeyZap loaded");
				customEventInterstitialListener.onInterstitialLoaded();
			}
			else
			{
				HeyzapAds.start(UnityPlayer.currentActivity, new OnAdDisplayListener() {
					// Availability may be reported more than once, but only the first report is
					// passed on to MoPub as a load.
					boolean firstAvailable = true;
					@Override
					public void onShow(String tag) {
						Log.i("Heyzap", "HeyZap shown");
						mCustomEventInterstitialListener.onInterstitialShown();
					} 

					@Override
					public void onHide(String tag) {
						Log.i("Heyzap", "HeyZap hidden");
						mCustomEventInterstitialListener.onInterstitialDismissed();
					}

					@Override
					public void onFailedToShow(String tag) {
						Log.i("Heyzap", "HeyZap failed");
						mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
					}

					@Override
					public void onFailedToFetch(String tag) {
						Log.i("Heyzap", "HeyZap failded");
						mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
					}

					@Override
					public void onClick(String tag) {
						Log.i("Heyzap", "HeyZap clicked");
						mCustomEventInterstitialListener.onInterstitialClicked();
	                }

					@Override
					public void onAvailable(String tag) {
						Log.i("Heyzap", "HeyZap available");
						if (firstAvailable)
						{
							firstAvailable = false;
							mCustomEventInterstitialListener.onInterstitialLoaded();
						}
					}
				});
            }
		}
	}

	
	@Override
	protected void showInterstitial() {
		Log.i("mopub", "HeyZap shown");
		InterstitialOverlay.display(UnityPlayer.currentActivity);
	}

	@Override
	protected void onInvalidate() {
		Log.i("mopub", "HeyZap Destroyed");
		InterstitialOverlay.dismiss();
		// Reports the dismissal to MoPub directly, without waiting for the overlay's own onHide.
		mCustomEventInterstitialListener.onInterstitialDismissed();
	}

}
