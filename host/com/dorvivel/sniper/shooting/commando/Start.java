/*
 * Runs the app's GCMNotificationActivity inside Robolectric and plays the outside parts itself: it
 * fakes the device's IMEI, Android id and installed packages from system properties, and points
 * CMConstants.REGISTRATION_URL at a local RegistrationServer. It launches the activity the
 * requested number of times, answering each REGISTER request through answerRegister. It then feeds
 * each push property to GCMIntentService through deliver and prints the notifications that result.
 * The ad and interstitial properties then hand the last activity to MoPubHost or AdHost, and the
 * server is stopped in finally whatever fails.
 */
package com.dorvivel.sniper.shooting.commando;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mopub.mobileads.MoPubHost;
import com.renlanix.sdk.interstitial.AdHost;

import gamealert.RegistrationServer;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): launches GCMNotificationActivity under Robolectric and
 * plays the parts of the host: the device, the GCM service, MoPub and the
 * game's scripts. Input comes from -D options:
 * launches, imei, androidId, installed, push (push2, push3, ...), ad, interstitial,
 * imgSize, link.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Test
	public void start() throws Exception {
		// Sends android.util.Log output from the app and the SDK to stdout, so it interleaves with
		// the [start] and [GCM] lines.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Granting READ_PHONE_STATE lets the app read the IMEI set next; InterstitialTest shows
		// that the ad query leaves out the IMEI without this permission.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(
				System.getProperty("imei", "356938035643809"));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				System.getProperty("androidId", "0123456789abcdef"));
		// installed is a comma-separated list of package names; "".split(",") gives one empty
		// entry, and the isEmpty check skips it and any doubled comma, so "a,,b" installs a and b.
		for (String name : System.getProperty("installed", "").split(",")) {
			if (!name.isEmpty()) {
				PackageInfo info = new PackageInfo();
				info.packageName = name;
				shadowOf(app.getPackageManager()).installPackage(info);
			}
		}
		RegistrationServer server = new RegistrationServer();
		// This is a static field, set before any launch, so the registration that answerRegister
		// triggers is posted to the local server.
		CMConstants.REGISTRATION_URL = server.url();
		try {
			GCMNotificationActivity activity = null;
			// The loop runs launches times, 1 by default; zero or less skips it and leaves
			// activity null for the ad steps. A later launch may send no REGISTER request once an
			// id is stored, and answerRegister then only reports that.
			for (int i = Integer.getInteger("launches", 1); i > 0; i--) {
				// The values printed next are read after setup, because the launch is what sets
				// CMConstants.gameName (GCMNotificationActivityTest sees "sample_game").
				activity = Robolectric.buildActivity(GCMNotificationActivity.class).setup().get();
				System.out.println("[start] meta-data: sender_id=" + CMConstants.SENDER_ID
						+ " game_name=" + CMConstants.gameName);
				answerRegister(app);
			}
			NotificationManager notifications = app.getSystemService(NotificationManager.class);
			String push;
			// Reads push, then push2, push3 and so on, stopping at the first missing one, so push3
			// is never read when push2 is absent.
			for (int i = 1; (push = System.getProperty(i == 1 ? "push" : "push" + i)) != null; i++) {
				// Clearing first makes the listing below show only what this one message posted.
				notifications.cancelAll();
				System.out.println("[GCM] message: " + push);
				deliver(new Intent(RECEIVE).putExtra("message", push));
				for (Notification n : shadowOf(notifications).getAllNotifications()) {
					System.out.println("[start] notification: " + describe(n));
				}
				if (shadowOf(notifications).size() == 0) {
					System.out.println("[start] no notification");
				}
			}
			if (System.getProperty("ad") != null) {
				MoPubHost.run(activity, System.getProperty("ad"));
			}
			if (System.getProperty("interstitial") != null) {
				// imgSize must be WIDTHxHEIGHT; for example "300x250" splits into width 300 and
				// height 250.
				String[] size = System.getProperty("imgSize", "300x250").split("x");
				// interstitial is read as a number, the ad unit id, so it must be numeric.
				AdHost.run(activity, Integer.getInteger("interstitial"),
						Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						System.getProperty("link"));
			}
		} finally {
			server.stop();
		}
	}

	/** The GCM service's part: answers a REGISTER request with a registration id. */
	static void answerRegister(Application app) {
		// Takes the oldest service intent the shadow application recorded as started; it is null
		// when the launch started none, as after a registration was stored.
		Intent request = shadowOf(app).getNextStartedService();
		if (request == null) {
			System.out.println("[GCM] no REGISTER request");
			return;
		}
		String sender = request.getStringExtra("sender");
		System.out.println("[GCM] " + request.getAction() + " for sender " + sender
				+ " to " + request.getPackage());
		// The registration id is the sender plus ":" and a random UUID, so for sender 123456789012
		// it starts with "123456789012:", which GCMIntentServiceTest checks.
		deliver(new Intent(REGISTRATION).putExtra("registration_id",
				sender + ":" + UUID.randomUUID()));
	}

	/** Delivers an intent to GCMIntentService as the GCM client does, and waits for it. */
	static void deliver(Intent intent) {
		// Setting the class sends the intent straight to GCMIntentService, with no broadcast
		// receiver in between.
		intent.setClass(RuntimeEnvironment.getApplication(), GCMIntentService.class);
		// startCommand only queues the intent on the IntentService's worker looper, so
		// onHandleIntent has not run yet when this returns.
		ServiceController<GCMIntentService> service = Robolectric.buildService(
				GCMIntentService.class, intent).create().startCommand(0, 1);
		// Idling every looper runs the queued onHandleIntent and any work it posts, so
		// notifications exist before the caller looks for them.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		// Destroying the service after each intent means every delivery gets a new service
		// instance.
		service.destroy();
	}

	static String describe(Notification n) {
		Intent target = shadowOf(n.contentIntent).getSavedIntent();
		return "ticker=" + n.tickerText + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " opens="
				+ (target.getData() != null ? target.getData() : target.getComponent().getClassName());
	}
}
