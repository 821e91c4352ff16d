/*
 * Acts as the game that shows an interstitial. It builds an Interstitial with a listener proxy
 * that prints each event and starts loading. It then steps the WebView by hand: onPageFinished
 * makes the page ask for the image size, the size is answered through the jsBridge interface, and
 * the main looper is idled so the overlay is added. Finally it either taps the given link through
 * shouldOverrideUrlLoading and prints the activity it opened, or clicks the close button. The
 * tests also use webView, which reads the private mWeb field.
 */
package com.renlanix.sdk.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowWebView;

/**
 * The game's part in the start (README): loads and shows an interstitial,
 * plays its ad page (the ad server can't be reached, and Robolectric's WebView
 * runs no page), then taps the close button or the given link.
 */
public class AdHost {

	public static void run(Activity activity, int adUnitId, int width, int height, String link)
			throws Exception {
		// The proxy answers every listener method by printing its name and returning null.
		OnInterstitialEventListener listener = (OnInterstitialEventListener) Proxy.newProxyInstance(
				AdHost.class.getClassLoader(), new Class<?>[] { OnInterstitialEventListener.class },
				(proxy, method, args) -> {
					System.out.println("[game] " + method.getName());
					return null;
				});
		Interstitial ad = new Interstitial(activity, listener).setAdUnitId(adUnitId).enableLogging();
		// With true, the ad shows itself once loaded (InterstitialTest sees onInterstitialShown
		// with no show call), so no show call follows here.
		ad.startLoading(true);
		WebView web = webView(ad);
		ShadowWebView page = shadowOf(web);
		// Prints the ad URL: Interstitial.URL followed by the ad unit id.
		System.out.println("[page] WebView loads " + page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		// Prints the request that onPageFinished issued, which InterstitialTest sees as
		// javascript:javaBridge.getImgSize().
		System.out.println("[page] WebView loads " + page.getLastLoadedUrl());
		System.out.println("[page] jsBridge.onReturnImgSize(" + width + ", " + height + ")");
		((JsBridge) page.getJavascriptInterface("jsBridge")).onReturnImgSize(width, height);
		// The overlay appears only after the main looper runs the work posted by onReturnImgSize.
		shadowOf(Looper.getMainLooper()).idle();
		// The tests look up the overlay container by the same view id, 123, and find null when
		// nothing is shown.
		View container = activity.getWindow().getDecorView().findViewById(123);
		if (container == null) {
			System.out.println("[page] no overlay shown");
			return;
		}
		System.out.println("[page] overlay " + web.getLayoutParams().width + "x"
				+ web.getLayoutParams().height + " over " + activity.getLocalClassName());
		if (link != null) {
			System.out.println("[page] user taps " + link);
			page.getWebViewClient().shouldOverrideUrlLoading(web, link);
			Intent opened = shadowOf(activity).getNextStartedActivity();
			System.out.println("[page] opened " + (opened == null ? "nothing" : opened.getDataString()));
		} else {
			System.out.println("[page] user taps close");
			((ViewGroup) container.getParent()).getChildAt(1).performClick();
		}
	}

	/**
	 * Reads the private field mWeb by reflection, so this breaks if Interstitial renames that
	 * field.
	 */
	static WebView webView(Interstitial ad) throws ReflectiveOperationException {
		Field web = Interstitial.class.getDeclaredField("mWeb");
		web.setAccessible(true);
		return (WebView) web.get(ad);
	}
}
