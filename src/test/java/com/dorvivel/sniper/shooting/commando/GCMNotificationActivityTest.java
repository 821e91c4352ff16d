/*
 * Checks the activity's launch. A first launch sets the game name and asks the GCM service to
 * register the manifest's sender. A launch after a registration id was stored starts no request
 * and logs that the device is already registered.
 */
package com.dorvivel.sniper.shooting.commando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import gamealert.RegistrationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchRequestsRegistrationForManifestSender() {
		Robolectric.buildActivity(GCMNotificationActivity.class).setup();

		assertEquals("sample_game", CMConstants.gameName);
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("123456789012", request.getStringExtra("sender"));
	}

	@Test
	public void launchWhenRegisteredSendsNoRequest() throws Exception {
		RegistrationServer server = new RegistrationServer();
		CMConstants.REGISTRATION_URL = server.url();
		try {
			Robolectric.buildActivity(GCMNotificationActivity.class).setup();
			// Answering stores the registration id through GCMRegistrar's shared preferences, so
			// the next launch sees it.
			Start.answerRegister(app);
		} finally {
			server.stop();
		}

		Robolectric.buildActivity(GCMNotificationActivity.class).setup();

		// Null means the second launch started no REGISTER intent.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(ShadowLog.getLogsForTag("GCMNotification").stream()
				.anyMatch(log -> log.msg.startsWith("Device already regsitered")));
	}
}
