/*
 * Drives Interstitial the way AdHost does, stepping the WebView by hand. Loading starts at
 * Interstitial.URL plus the ad unit id, and finishing the page asks javaBridge.getImgSize().
 * loaded answers 300x250 through jsBridge and idles the main looper so the overlay is added. The
 * tests cover auto-show against an explicit show, the default and custom drawables, close and
 * dispose, load failures, query parameters and tapped links. events records listener method names
 * in order. overlay returns the container with id 123, or null when nothing is shown.
 */
package com.renlanix.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorvivel.sniper.shooting.commando.GCMNotificationActivity;
import com.renlanix.sdk.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private final List<String> events = new ArrayList<>();
	private final OnInterstitialEventListener listener = (OnInterstitialEventListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { OnInterstitialEventListener.class },
			(proxy, method, args) -> events.add(method.getName()));
	private final Activity activity = Robolectric.buildActivity(GCMNotificationActivity.class).setup().get();

	@Test
	public void loadsShowsAndCloses() throws Exception {
		// Ad unit 7 makes the loaded URL Interstitial.URL followed by "7".
		Interstitial ad = new Interstitial(activity, listener).setAdUnitId(7).startLoading(true);
		ShadowWebView page = shadowOf(AdHost.webView(ad));
		assertEquals(Interstitial.URL + 7, page.getLastLoadedUrl());
		assertTrue(page.getLastLoadedUrl().startsWith("https://"));

		page.getWebViewClient().onPageFinished(AdHost.webView(ad), Interstitial.URL + 7);
		assertEquals("javascript:javaBridge.getImgSize()", page.getLastLoadedUrl());
		loaded(ad);
		assertEquals(Arrays.asList("onLoadingAdFinished", "onInterstitialShown"), events);
		// The container's parent holds the close button as its second child, drawn with ad_close
		// by default.
		View overlay = (View) overlay().getParent();
		assertEquals(R.drawable.ad_close,
				shadowOf(((ViewGroup) overlay).getChildAt(1).getBackground()).getCreatedFromResId());

		((ViewGroup) overlay).getChildAt(1).performClick();
		// Clicking close removes the overlay and reports onInterstitialClosed as the third event.
		assertNull(overlay());
		assertEquals("onInterstitialClosed", events.get(2));
	}

	@Test
	public void queryParamsNeedPhoneStateForImei() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		// Without READ_PHONE_STATE only the Android id goes in, as aff_sub3. With the permission
		// and device id 42, aff_sub2 is appended, giving "aff_sub3=abc&aff_sub2=42".
		assertEquals("aff_sub3=abc", RenlanixWebClient.buildQueryParams(activity));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("42");
		assertEquals("aff_sub3=abc&aff_sub2=42", RenlanixWebClient.buildQueryParams(activity));
	}

	@Test
	public void setupErrorsAndFailures() throws Exception {
		Interstitial ad = new Interstitial(activity, listener);
		try {
			// Starting before setAdUnitId throws WrongSetupException, and a show before any load
			// adds no overlay.
			ad.startLoading(true);
			throw new AssertionError("started without an ad unit id");
		} catch (WrongSetupException expected) {
		}
		ad.show();
		assertNull(overlay());

		ad.setAdUnitId(7).startLoading(false);
		ConsoleMessage error = new ConsoleMessage("boom", "ad.js", 1, ConsoleMessage.MessageLevel.ERROR);
		shadowOf(AdHost.webView(ad)).getWebChromeClient().onConsoleMessage(error);
		// Two console errors still give just one onLoadingAdFailed, and loading stops.
		shadowOf(AdHost.webView(ad)).getWebChromeClient().onConsoleMessage(error);
		assertEquals(Arrays.asList("onLoadingAdFailed"), events);
		assertFalse(ad.isLoading());

		ad.startLoading(false);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; a network error on the ad URL after a restart
		// fails the load again.
		shadowOf(AdHost.webView(ad)).getWebViewClient().onReceivedError(AdHost.webView(ad), -2, "host lookup",
				Interstitial.URL + 7);
		assertEquals(Arrays.asList("onLoadingAdFailed", "onLoadingAdFailed"), events);
		assertFalse(ad.isLoading());
	}

	@Test
	public void customFrameAndButtonAndDispose() throws Exception {
		// The two drawables replace the frame and the close button. startLoading(false) keeps the
		// loaded ad hidden until show is called.
		Interstitial ad = new Interstitial(activity, R.drawable.app_icon, R.drawable.ad_close_states, listener)
				.setAdUnitId(7).startLoading(false);
		WebView web = AdHost.webView(ad);
		loaded(ad);
		assertNull(overlay());

		ad.show();
		ViewGroup container = (ViewGroup) overlay();
		// The frame drawable is on the container's second child.
		assertEquals(R.drawable.app_icon, shadowOf(container.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ad_close_states, shadowOf(
				((ViewGroup) container.getParent()).getChildAt(1).getBackground()).getCreatedFromResId());

		// dispose removes the overlay, destroys the WebView and reports onInterstitialClosed.
		ad.dispose();
		assertNull(overlay());
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertEquals(Arrays.asList("onLoadingAdFinished", "onInterstitialShown", "onInterstitialClosed"), events);
	}

	@Test
	public void linksTheUserTaps() throws Exception {
		Interstitial ad = new Interstitial(activity, listener).setAdUnitId(7).startLoading(true);
		WebView web = AdHost.webView(ad);
		loaded(ad);
		ShadowWebView page = shadowOf(web);

		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web,
				"https://play.google.com/store/apps/details?id=com.example.game"));
		assertEquals("market://details?id=com.example.game",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(overlay());
		assertEquals("onInterstitialClosed", events.get(2));

		ad.show();
		// This http link opens unchanged in an activity and also closes the overlay.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.adserver.example/c?x=1"));
		assertEquals("http://www.adserver.example/c?x=1", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(overlay());

		ad.show();
		// The ad URL itself returns false, so it stays in the WebView and the ad keeps showing.
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, Interstitial.URL + 7));
		assertTrue(ad.isShowing());
		// This other link also returns false, but it hides the WebView behind a ProgressBar and
		// starts no activity, until the market link closes the overlay.
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/next"));
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(((ViewGroup) overlay()).getChildAt(1) instanceof ProgressBar);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
		assertNull(overlay());
		assertEquals("onInterstitialClosed", events.get(events.size() - 1));
	}

	/**
	 * Answers the image-size request with 300x250 and idles the main looper so any overlay is
	 * added.
	 */
	private void loaded(Interstitial ad) throws Exception {
		((JsBridge) shadowOf(AdHost.webView(ad)).getJavascriptInterface("jsBridge")).onReturnImgSize(300, 250);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View overlay() {
		return activity.getWindow().getDecorView().findViewById(123);
	}
}
