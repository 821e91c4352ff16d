/*
 * Works like the PlayHaven adapter, but uses its own static listener and Renlanix method names. A
 * load needs an Activity context and a registered listener. It then calls loadRenlanix and reports
 * loaded immediately. Show and hide go to the listener only when one is set. The Unity helper
 * forwards each step as a message to the MoPubAndroidManager object.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class CustomRenlanix extends CustomEventInterstitial {

    /**
     * loadRenlanix receives the Activity that was passed to loadInterstitial. The other two
     * methods receive no arguments.
     */
    public interface CustomRenlanixCallBacksListener {
    	public void showRenlanix();
        public void loadRenlanix(Context context);
        public void hideRenlanix();
    }
	
	private CustomEventInterstitialListener mCustomEventInterstitialListener;
	/**
	 * Shared by all instances, and set only through registerRenlanixListener.
	 */
	private static CustomRenlanixCallBacksListener mCustomRenlanixCallBacksListener;

	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mCustomEventInterstitialListener = customEventInterstitialListener;
		// Either failure ends the load with the same error code, so the log line is the only way
		// to tell the two cases apart.
		if(!(context instanceof Activity)) {
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		} 
		else if(mCustomRenlanixCallBacksListener == null){
			
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			Log.e("Mopub Renlanix", "Callback not registered, Register callbacks using CustomRenlanix.registerPlayHavenListener()");
		}
		else {
			Log.i("mopub", "Renlanix loaded");
			mCustomRenlanixCallBacksListener.loadRenlanix(context);
			// Reported right after the listener call, so MoPub treats the ad as ready whatever the
			// listener did.
			mCustomEventInterstitialListener.onInterstitialLoaded();
		}		
	}
	
	@Override
	protected void showInterstitial() {
		Log.i("mopub", "Renlanix shown");
		// With no listener registered, show and hide only log.
		if(mCustomRenlanixCallBacksListener != null){
			mCustomRenlanixCallBacksListener.showRenlanix();
		}
	}
	
	@Override
	protected void onInvalidate() {
		Log.i("mopub", "Renlanix Destroyed");
		if(mCustomRenlanixCallBacksListener != null){
			mCustomRenlanixCallBacksListener.hideRenlanix();
		}
	}
	
	public static void registerRenlanixListener(CustomRenlanixCallBacksListener listener) {
		mCustomRenlanixCallBacksListener = listener;
	}
	
	/**
	 * This is an api call for Unity developers. 
	 * Registers callbacks that forward load, show and hide to Unity
	 * through UnityPlayer.UnitySendMessage.
	 */
	public static void registerCallBacksForUnity(){
				
		// Replaces any earlier listener. Call it before the first load, or loads fail with
		// ADAPTER_CONFIGURATION_ERROR.
		registerRenlanixListener(new CustomRenlanixCallBacksListener() {
			
			@Override
			public void showRenlanix() {
				UnityPlayer.UnitySendMessage("MoPubAndroidManager", "ShowRenlanixAd", "");
			}
			
			@Override
			public void loadRenlanix(Context context) {
				UnityPlayer.UnitySendMessage("MoPubAndroidManager", "LoadRenlanixAd", "");
			}
			
			@Override
			public void hideRenlanix() {
				UnityPlayer.UnitySendMessage("MoPubAndroidManager", "DestroyRenlanixAd", "");
			}
		});
	}
}
