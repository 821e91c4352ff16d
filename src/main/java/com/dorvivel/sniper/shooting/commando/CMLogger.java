/*
 * Sends the app's log messages to Android's Log under one fixed tag. A single static flag turns
 * all output on or off for every caller at once.
 */
package com.dorvivel.sniper.shooting.commando;

import android.util.Log;

public class CMLogger {
	/**
	 * Logging tag
	 */
	private static final String TAG = "GCMNotification";

	/**
	 * Boolean check for logging purposes
	 */
	private static boolean isDebuggingMode = true;

	/**
	 * The flag is static, so this call changes logging for every class in the process, including
	 * calls already in progress on other threads.
	 */
	public static void setDebuggingMode(boolean debuggingMode) {
		isDebuggingMode = debuggingMode;
	}

	public static void e(String message) {
		if (isDebuggingMode)
			Log.e(TAG, message);
	}

	public static void e(Exception exception) {
		// If reading or logging the exception message throws, the nested catches fall back to
		// fixed text and then to a cause line instead of passing the failure to the caller.
		if (isDebuggingMode) {
			try {
				Log.e(TAG, exception.getMessage());
			} catch (Exception e) {
				try {
					Log.e(TAG,
							"Some Exception occured and unable to print Exception Message");
					Log.e(TAG, "Cause = " + e.getMessage());
				} catch (Exception ex) {
					Log.e(TAG,
							"Some Exception occured and unable to print Exception Cause");
				}
			}
		}
	}

	public static void i(String msg) {
		if (isDebuggingMode)
			Log.i(TAG, msg);
	}
}
