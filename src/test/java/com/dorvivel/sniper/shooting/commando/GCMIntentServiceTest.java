/*
 * Checks GCMIntentService through the same deliver and answerRegister helpers that Start uses. A
 * registration is posted as JSON to a local RegistrationServer. A push message
 * "type;title;text;package" gives a notification or none, depending on its type and on whether the
 * package is installed. Unregistration, deleted messages and errors are logged under the tag
 * GCMNotification. push clears the NotificationManager before each delivery, so the list it
 * returns holds only that message's notifications.
 */
package com.dorvivel.sniper.shooting.commando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import gamealert.RegistrationServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registrationIsPostedToServer() throws Exception {
		// The permission and device id are what let the posted JSON carry user_imei.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
		RegistrationServer server = new RegistrationServer();
		CMConstants.REGISTRATION_URL = server.url();
		try {
			Robolectric.buildActivity(GCMNotificationActivity.class).setup();
			// Delivering the answer runs onRegistered, which posts one registration to the server.
			Start.answerRegister(app);

			assertEquals(1, server.registrations.size());
			JSONObject posted = new JSONObject(server.registrations.get(0));
			assertEquals("sample_game", posted.getString("game_name"));
			// user_token is the registration id from answerRegister: the sender 123456789012, ":"
			// and a UUID.
			assertTrue(posted.getString("user_token").startsWith("123456789012:"));
			assertEquals("490154203237518", posted.getString("user_imei"));

			// With an empty game name, a second onRegistered posts nothing, so the count stays at
			// 1.
			CMConstants.gameName = "";
			// Calls onRegistered directly on a created service instead of delivering an intent.
			Robolectric.buildService(GCMIntentService.class).create().get().onRegistered(app, "id");
			assertEquals(1, server.registrations.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void marketMessageGivesMarketNotification() {
		// Type 1 for a package that is not installed gives one notification: the text as ticker,
		// the title as title, and the package's market page as target.
		List<Notification> posted = push("1;Title;Text;com.example.game");

		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Text", n.tickerText.toString());
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("market://details?id=com.example.game",
				shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void messageTypesAndInstalledTargets() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);

		// Types 1 and 2 post nothing when the target package is already installed.
		assertEquals(0, push("1;T;X;com.example.installed").size());
		assertEquals(0, push("2;T;X;com.example.installed").size());
		assertEquals("market://details?id=com.example.other",
				shadowOf(push("2;T;X;com.example.other").get(0).contentIntent).getSavedIntent().getDataString());
		// The target "self" opens the app's own GCMNotificationActivity and uses the app_icon
		// drawable.
		Notification self = push("2;T;X;self").get(0);
		assertEquals(GCMNotificationActivity.class.getName(),
				shadowOf(self.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), self.icon);
		// Types 0 and 3, a non-numeric type and a message with only a type all post nothing.
		assertEquals(0, push("0;T;X;com.example.other").size());
		assertEquals(0, push("3;T;X;com.example.other").size());
		assertEquals(0, push("x;T;X;com.example.other").size());
		assertEquals(0, push("2").size());
	}

	@Test
	public void otherGcmEventsAreLogged() {
		// Each intent takes a different branch of onHandleIntent (unregistered, deleted messages,
		// recoverable error), and the service logs each one.
		Start.deliver(new Intent(Start.REGISTRATION).putExtra("unregistered", "true"));
		Start.deliver(new Intent(Start.RECEIVE).putExtra("message_type", "deleted_messages"));
		Start.deliver(new Intent(Start.REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));

		List<String> logged = new ArrayList<>();
		ShadowLog.getLogsForTag("GCMNotification").forEach(log -> logged.add(log.msg));
		assertTrue(logged.contains("Device unregistered"));
		assertTrue(logged.contains("Received deleted messages notification"));
		assertTrue(logged.contains("Received recoverable error: SERVICE_NOT_AVAILABLE"));
	}

	private List<Notification> push(String message) {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		manager.cancelAll();
		Start.deliver(new Intent(Start.RECEIVE).putExtra("message", message));
		return shadowOf(manager).getAllNotifications();
	}
}
