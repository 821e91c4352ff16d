/*
 * A MoPub custom interstitial that does no ad work itself. It hands load, show and hide to a
 * listener held in a static field. A load fails with a configuration error unless the context is
 * an Activity and a listener is registered. Otherwise it calls loadPlayHaven and reports loaded at
 * once, without waiting for any result. registerCallBacksForUnity installs a listener that
 * forwards each step as a UnitySendMessage to the MoPubAndroidManager object.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class CustomPlayHaven extends CustomEventInterstitial {

    /**
     * Implemented by whatever hosts the ad. loadPlayHaven receives the same context that was
     * passed to loadInterstitial.
     */
    public interface CustomPlayHavenCallBacksListener {
    	public void showPlayHaven();
        public void loadPlayHaven(Context context);
        public void hidePlayHaven();
    }
	
	private CustomEventInterstitialListener mCustomEventInterstitialListener;
	/**
	 * Static, so one registration serves every instance, and the last registration replaces any
	 * earlier one.
	 */
	private static CustomPlayHavenCallBacksListener mCustomPlayHavenCallBacksListener;

	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mCustomEventInterstitialListener = customEventInterstitialListener;
		if(!(context instanceof Activity)) {
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		} 
		else if(mCustomPlayHavenCallBacksListener == null){
			
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			Log.e("Mopub PlayHaven", "Callback not registered, Register callbacks using CustomPlayHaven.registerPlayHavenListener()");
		}
		else {
			Log.i("mopub", "Playhaven loaded");
			mCustomPlayHavenCallBacksListener.loadPlayHaven(context);
			// The load is reported as successful as soon as the listener returns, whatever the
			// listener did.
			mCustomEventInterstitialListener.onInterstitialLoaded();
		}		
	}
	
	@Override
	protected void showInterstitial() {
		Log.i("mopub", "Playhaven shown");
		// Show and hide do nothing when no listener is registered.
		if(mCustomPlayHavenCallBacksListener != null){
			mCustomPlayHavenCallBacksListener.showPlayHaven();
		}
	}
	
	@Override
	protected void onInvalidate() {
		Log.i("mopub", "Playhaven Destroyed");
		if(mCustomPlayHavenCallBacksListener != null){
			mCustomPlayHavenCallBacksListener.hidePlayHaven();
		}
	}
	
	public static void registerPlayHavenListener(CustomPlayHavenCallBacksListener listener) {
		mCustomPlayHavenCallBacksListener = listener;
	}
	
	/**
	 * This is an api call for Unity developers. 
	 * Registers callbacks that forward load, show and hide to Unity
	 * through UnityPlayer.UnitySendMessage.
	 */
	public static void registerCallBacksForUnity(){
				
		// Must run before the first load, or loads fail with ADAPTER_CONFIGURATION_ERROR. It
		// replaces any listener set earlier.
		registerPlayHavenListener(new CustomPlayHavenCallBacksListener() {
			
			@Override
			public void showPlayHaven() {
				UnityPlayer.UnitySendMessage("MoPubAndroidManager", "ShowPlayHavenAd", "");
			}
			
			@Override
			public void loadPlayHaven(Context context) {
				UnityPlayer.UnitySendMessage("MoPubAndroidManager", "LoadPlayHavenAd", "");
			}
			
			@Override
			public void hidePlayHaven() {
				UnityPlayer.UnitySendMessage("MoPubAndroidManager", "DestroyPlayHavenAd", "");
			}
		});
	}
}
