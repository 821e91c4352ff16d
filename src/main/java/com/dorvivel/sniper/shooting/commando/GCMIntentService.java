/*
 * Handles Google Cloud Messaging events for the game. onStart first copies the game name and
 * sender id from this service's manifest meta-data into the shared static fields of CMConstants,
 * and only then lets the base class dispatch the intent to the callbacks. On registration, the
 * registration id, game name and device id are posted as JSON to the registration URL through
 * registerOnServer and callHTTPAction. Incoming messages are semicolon-separated strings of the
 * form type;title;text;package. Types 1 and 2 post a notification that opens a store page or this
 * app's activity, and any other type is only logged.
 */
package com.dorvivel.sniper.shooting.commando;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Constructor to set Sender ID
	 */
	public GCMIntentService() {
		// The sender id is read once, when the service object is built, so a later value that
		// onStart writes is not seen by this call.
		super(CMConstants.SENDER_ID);
	}

	/**
	 * Create instance of class and initialize sender id inside
	 */
	public void onStart(Intent intent, int startId) {

		CMLogger.i("===> onStart GCMIntentService: " + intent.getComponent());

		try {
			// Reads meta-data from this service's own manifest entry. Only a missing component
			// name is caught below.
			ServiceInfo info = getPackageManager().getServiceInfo(
					intent.getComponent(), PackageManager.GET_META_DATA);

			Bundle b = info.metaData;

			CMConstants.gameName = b.getString("game_name");

			// Uses get() and toString(), so the value need not be stored as a string in the
			// manifest, and then drops its first character.
			CMConstants.SENDER_ID = b.get("sender_id").toString().substring(1);

			CMLogger.i("===> Game name: " + CMConstants.gameName);

		} catch (PackageManager.NameNotFoundException e1) {
			CMLogger.e(e1);
		}

		// The base class runs the callbacks below after the statics above are set, so they see the
		// values just loaded.
		super.onStart(intent, startId);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		CMLogger.i("===> Device registered: regId = " + registrationId);

		CMLogger.i("===> Game name: " + CMConstants.gameName);

		// Server registration is skipped when no game name was loaded, and the device id is read
		// only on this path.
		if (CMConstants.gameName != null && (!CMConstants.gameName.equals(""))) {
			CMLogger.i("===> Registered successfully, now sending to server"
					+ CMConstants.gameName);
			registerOnServer(registrationId, CMConstants.gameName,
					getDeviceId(context));
		}
	}

	/**
	 * The result is sent as user_imei by registerOnServer.
	 */
	public String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();

	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CMLogger.i("Device unregistered");
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {

		CMLogger.i("===> Received message");

		Bundle b = intent.getExtras();

		String notificationText = "";

		if (null != b) {
			CMLogger.i(b.getString("message"));
			notificationText = b.getString("message");
		}

		if (null != notificationText && notificationText.length() > 0) {

			// Worked example: "1;Title;Text;com.example.game" gives the type "1" and leaves
			// "Title;Text;com.example.game". The SHOW_MARKET branch then splits this into the
			// title "Title" and the rest "Text;com.example.game".
			int separator = notificationText.indexOf(";");
			// With no semicolon, indexOf returns -1, so the whole text becomes the type, and
			// substring(0) below keeps the whole text as the body.
			String notificationType = separator < 0 ? notificationText
					: notificationText.substring(0, separator);
			notificationText = notificationText.substring(separator + 1,
					notificationText.length());

			// The default of 0 equals START_SERVICE, so a type that fails to parse ends in a case
			// that does nothing.
			int type = 0;

			try {
				type = Integer.parseInt(notificationType);
			} catch (NumberFormatException e) {
				CMLogger.e(e);
			}

			CMLogger.i("===> notificationType = " + type);

			// START_SERVICE and DOWNLOAD_IMAGES are matched but take no action, and numbers with
			// no case are ignored.
			switch (type) {
			case CMConstants.notificationTypes.START_SERVICE:
				break;
			case CMConstants.notificationTypes.SHOW_MARKET:

				// Any failure while splitting is logged and no notification is shown, for example
				// a missing semicolon that hands -1 to substring.
				try {
					generateMarketNotification(context, notificationText
							.substring(0, notificationText.indexOf(";")),
							notificationText.substring(notificationText
							.indexOf(";") + 1, notificationText.length()));
				} catch (Exception e) {
					CMLogger.e(e);
				}
				break;
			case CMConstants.notificationTypes.SHOW_APP:

				// Same split into a title and the remaining "text;package" as the market branch.
				try {
					generateAppNotification(context, notificationText
							.substring(0, notificationText.indexOf(";")),
							notificationText.substring(notificationText
							.indexOf(";") + 1, notificationText.length()));
				} catch (Exception e) {
					CMLogger.e(e);
				}
				break;
			case CMConstants.notificationTypes.DOWNLOAD_IMAGES:
				break;
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		CMLogger.i("Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		CMLogger.i("Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Generates market notifications
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	private void generateMarketNotification(Context context, String title,
			String message) {

		// message is "text;package". The part after the semicolon serves as both the package to
		// check and the store id.
		String msg = message.substring(0, message.indexOf(";"));
		String marketURL = message
				.substring(message.indexOf(";") + 1, message.length());

		// No notification is posted when a package with that name is already installed.
		boolean isAlreadyInstalled = isGameInstalled(context, marketURL);

		if (!isAlreadyInstalled) {
			// Uses a framework drawable, so the icon exists whatever this app packages.
			int icon = android.R.drawable.btn_star_big_on;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = msg;

			Intent notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + marketURL));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent contentPendingIntent = PendingIntent.getActivity(
					context, 0, notificationIntent, 0);
			notification.contentIntent = contentPendingIntent;

			notification.setLatestEventInfo(context, title, msg,
					contentPendingIntent);
			notification.when = when;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 0 is also used by generateAppNotification, so each new notification
			// from either method replaces the one shown before.
			notificationManager.notify(0, notification);
		}

	}

	/**
	 * Treats the string as a package name. Any exception during the lookup, such as
	 * NameNotFoundException, counts as not installed.
	 */
	private boolean isGameInstalled(Context context, String uri) {
		boolean app_installed = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(uri,
					0);
			if (info != null) {
				app_installed = true;
			}
		} catch (Exception e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Generates app notifications
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	private void generateAppNotification(Context context, String title,
			String message) {

		String msg = message.substring(0, message.indexOf(";"));
		String packageName = message
				.substring(message.indexOf(";") + 1, message.length());

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();

		// Looks up the drawable named app_icon in this package by name. getIdentifier returns 0
		// when no such resource exists.
		int icon = context.getResources().getIdentifier("app_icon", "drawable",
				"com.dorvivel.sniper.shooting.commando");

		notification.icon = icon;
		notification.tickerText = msg;

		Intent notificationIntent = null;

		// "self", in any letter case, opens GCMNotificationActivity in this app. Any other value
		// is treated as a package: it gets a store link, or nothing at all if it is already
		// installed.
		if (packageName.equalsIgnoreCase("self")) {
			notificationIntent = new Intent(context,
					GCMNotificationActivity.class);
		} else {
			if (isGameInstalled(context, packageName)) {
				return;
			}
			notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName));
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentPendingIntent = PendingIntent.getActivity(context,
				0, notificationIntent, 0);
		notification.contentIntent = contentPendingIntent;

		notification.setLatestEventInfo(context, title, msg, contentPendingIntent);
		notification.when = when;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, notification);
	}

	/**
	 * Method to register device on server
	 * 
	 * @param regid
	 * @param game_name
	 * @param deviceIMEI
	 */
	private boolean registerOnServer(String regid, String game_name,
			String deviceIMEI) {

		// Returns false when building the JSON or sending it throws, and true otherwise. The
		// server's response body is not used.
		try {
			JSONObject request = new JSONObject();
			request.put("game_name", game_name);
			request.put("user_token", regid);
			request.put("user_imei", deviceIMEI);

			CMLogger.i("===> JSON String: " + request.toString());

			callHTTPAction(CMConstants.REGISTRATION_URL, request.toString());
		} catch (JSONException je) {

			CMLogger.e(je);
			return false;
		} catch (Exception e) {

			CMLogger.e(e);
			return false;
		}

		return true;

	}

	/**
	 * Call the server with request object and return the response
	 * 
	 * @param serviceURL
	 * @param request
	 * @throws Exception
	 */
	private String callHTTPAction(String serviceURL, String request)
			throws Exception {

		// Writes the request body, reads the whole response and returns it. Any failure is
		// rethrown wrapped in a new Exception, so callers see a generic Exception type.
		String response = "";

		OutputStream out = null;

		BufferedReader in = null;

		try {

			URL url = null;

			try {

				CMLogger.i("URL -> " + serviceURL);

				CMLogger.i("request: " + request);

				url = new URL(serviceURL);

				CMLogger.i("going to create connection...");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				CMLogger.i("connection created..." + connection);

				// Limits only the connect phase. No read timeout is set here.
				connection.setConnectTimeout(1000 * 10);// 10 seconds
				connection.setDoInput(true);

				// Setting doOutput before getOutputStream makes HttpURLConnection send a body,
				// which turns the default GET into a POST.
				if (request != null) {
					connection.setDoOutput(true);

					out = connection.getOutputStream();
					out.write(request.getBytes());
					out.flush();
					out.close();
				}

				CMLogger.i("getting input stream...");

				in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));

				CMLogger.i("stream opened...");

				String temp = "";

				CMLogger.i("going to read response...");

				// readLine strips line endings, so a multi-line body comes back joined into one
				// line.
				while ((temp = in.readLine()) != null) {
					response += temp;
				}

				CMLogger.i("response: " + response);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new Exception(ex);
			} finally {

				// Runs after both success and failure. An exception thrown while closing replaces
				// any exception already in flight.
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (Exception ex) {
					throw new Exception(ex);
				}
			}

		} catch (Exception e) {

			throw e;
		}

		return response;
	}

}
