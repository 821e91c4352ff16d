package com.mopub.mobileads;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;

/**
 * MoPub's part in the start (README): creates a custom event by its class
 * name and loads, shows and invalidates it, printing each listener event.
 */
public class MoPubHost {

	public static void run(Activity activity, String name) throws Exception {
		// A name without a dot is taken from this package, so "CustomHeyzap" loads
		// com.mopub.mobileads.CustomHeyzap.
		Class<?> type = Class.forName(name.contains(".") ? name : "com.mopub.mobileads." + name);
		try {
			// This static hook runs before loading because the Unity-bridged events fail to load
			// without it.
			type.getMethod("registerCallBacksForUnity").invoke(null);
		} catch (NoSuchMethodException e) {
			// only the Unity-bridged events have it
		}
		CustomEventInterstitial event = (CustomEventInterstitial) type.getDeclaredConstructor().newInstance();
		// Prints every listener call with its arguments. Returning null is enough for void
		// methods.
		CustomEventInterstitial.CustomEventInterstitialListener listener =
				(CustomEventInterstitial.CustomEventInterstitialListener) Proxy.newProxyInstance(
						MoPubHost.class.getClassLoader(),
						new Class<?>[] { CustomEventInterstitial.CustomEventInterstitialListener.class },
						(proxy, method, args) -> {
							System.out.println("[MoPub] " + method.getName()
									+ (args == null ? "" : Arrays.toString(args)));
							return null;
						});
		System.out.println("[MoPub] loadInterstitial " + type.getSimpleName());
		// Both extras maps are passed empty.
		event.loadInterstitial(activity, listener, new HashMap<>(), new HashMap<>());
		System.out.println("[MoPub] showInterstitial");
		event.showInterstitial();
		System.out.println("[MoPub] onInvalidate");
		event.onInvalidate();
	}
}
