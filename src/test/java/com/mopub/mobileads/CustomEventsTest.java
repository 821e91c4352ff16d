/*
 * Checks the MoPub custom interstitial events. After registerCallBacksForUnity, CustomRenlanix and
 * CustomPlayHaven report only "loaded" to MoPub and forward load, show and destroy as
 * UnitySendMessage lines logged under the tag Unity. Loading without an Activity, or with their
 * listener cleared, reports ADAPTER_CONFIGURATION_ERROR, and CustomHeyzap fails the same way
 * without an Activity. CustomHeyzap maps the HeyzapAds listener events to MoPub listener calls.
 * recorder builds a listener proxy that appends each method name, with its arguments in brackets,
 * to a list.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dorvivel.sniper.shooting.commando.GCMNotificationActivity;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.OnAdDisplayListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

	private final List<String> events = new ArrayList<>();
	private final CustomEventInterstitial.CustomEventInterstitialListener listener = recorder(events);
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh activity and an empty
	 * events list.
	 */
	private final Activity activity = Robolectric.buildActivity(GCMNotificationActivity.class).setup().get();

	@Test
	public void renlanixForwardsToUnity() {
		CustomRenlanix.registerCallBacksForUnity();
		assertEvents(new CustomRenlanix(), "LoadRenlanixAd", "ShowRenlanixAd", "DestroyRenlanixAd");
	}

	@Test
	public void playHavenForwardsToUnity() {
		CustomPlayHaven.registerCallBacksForUnity();
		assertEvents(new CustomPlayHaven(), "LoadPlayHavenAd", "ShowPlayHavenAd", "DestroyPlayHavenAd");
	}

	@Test
	public void loadWithoutActivityOrCallbacksFails() {
		CustomRenlanix.registerCallBacksForUnity();
		CustomPlayHaven.registerCallBacksForUnity();
		// An Application is a Context but not an Activity, so these three loads fail.
		new CustomRenlanix().loadInterstitial(RuntimeEnvironment.getApplication(), listener, null, null);
		new CustomPlayHaven().loadInterstitial(RuntimeEnvironment.getApplication(), listener, null, null);
		new CustomHeyzap().loadInterstitial(RuntimeEnvironment.getApplication(), listener, null, null);
		// Clearing the registered listeners makes even loads with an Activity fail.
		CustomRenlanix.registerRenlanixListener(null);
		CustomPlayHaven.registerPlayHavenListener(null);
		new CustomRenlanix().loadInterstitial(activity, listener, null, null);
		new CustomPlayHaven().loadInterstitial(activity, listener, null, null);

		// Five failed loads; each one is recorded as the method name plus Arrays.toString of its
		// single argument.
		assertEquals(5, events.size());
		events.forEach(e -> assertEquals("onInterstitialFailed[ADAPTER_CONFIGURATION_ERROR]", e));
	}

	@Test
	public void heyzapMapsItsEventsToMoPub() throws Exception {
		// Clears the static listener of HeyzapAds by reflection so no earlier test's listener
		// remains; after the first load it holds the listener that is read back below.
		Field started = HeyzapAds.class.getDeclaredField("listener");
		started.setAccessible(true);
		started.set(null, null);
		List<String> firstEvents = new ArrayList<>();
		new CustomHeyzap().loadInterstitial(activity, recorder(firstEvents), null, null);
		OnAdDisplayListener heyzapListener = (OnAdDisplayListener) started.get(null);
		heyzapListener.onAvailable("default");
		CustomHeyzap heyzap = new CustomHeyzap();
		heyzap.loadInterstitial(activity, listener, null, null);
		heyzap.showInterstitial();
		// The first recorder keeps its single loaded event, while the second event's listener gets
		// loaded and shown.
		assertEquals(Arrays.asList("onInterstitialLoaded"), firstEvents);
		assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown"), events);
		// Invalidating reaches MoPub as onInterstitialDismissed, the third recorded event.
		heyzap.onInvalidate();
		assertEquals("onInterstitialDismissed", events.get(2));

		events.clear();
		// The mapping: a failed fetch gives NETWORK_NO_FILL, a failed show gives
		// NETWORK_INVALID_STATE, a click gives clicked and hide gives dismissed.
		heyzapListener.onFailedToFetch("default");
		heyzapListener.onFailedToShow("default");
		heyzapListener.onClick("default");
		heyzapListener.onHide("default");
		assertEquals(Arrays.asList("onInterstitialFailed[NETWORK_NO_FILL]",
				"onInterstitialFailed[NETWORK_INVALID_STATE]", "onInterstitialClicked",
				"onInterstitialDismissed"), events);
	}

	private CustomEventInterstitial.CustomEventInterstitialListener recorder(List<String> to) {
		return (CustomEventInterstitial.CustomEventInterstitialListener) Proxy.newProxyInstance(
				getClass().getClassLoader(),
				new Class<?>[] { CustomEventInterstitial.CustomEventInterstitialListener.class },
				(proxy, method, args) -> to.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
	}

	/**
	 * MoPub's listener sees only onInterstitialLoaded; show and destroy reach Unity only, as log
	 * lines such as UnitySendMessage(MoPubAndroidManager, LoadRenlanixAd, "").
	 */
	private void assertEvents(CustomEventInterstitial event, String load, String show, String destroy) {
		event.loadInterstitial(activity, listener, null, null);
		event.showInterstitial();
		event.onInvalidate();

		assertEquals(Arrays.asList("onInterstitialLoaded"), events);
		List<String> unity = new ArrayList<>();
		ShadowLog.getLogsForTag("Unity").forEach(log -> unity.add(log.msg));
		assertEquals(Arrays.asList("UnitySendMessage(MoPubAndroidManager, " + load + ", \"\")",
				"UnitySendMessage(MoPubAndroidManager, " + show + ", \"\")",
				"UnitySendMessage(MoPubAndroidManager, " + destroy + ", \"\")"), unity);
	}
}
