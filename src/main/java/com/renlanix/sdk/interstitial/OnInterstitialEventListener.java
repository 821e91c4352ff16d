package com.renlanix.sdk.interstitial;

/**
 * Callbacks come from Interstitial. With showOnceLoaded, onLoadingAdFinished arrives before
 * onInterstitialShown.
 */
public interface OnInterstitialEventListener {
	
	
	/** 
	 * Called when the ad content has finished loading. 
     **/
	void onLoadingAdFinished();
	
	/** 
	 * Called when loading the ad content has failed. 
     **/
	void onLoadingAdFailed();
	
	/** 
	 * Called when the interstitial has been shown. 
     **/
	void onInterstitialShown();
	
	/** 
	 * Called when the interstitial has been closed. 
     **/
	void onInterstitialClosed();
}
