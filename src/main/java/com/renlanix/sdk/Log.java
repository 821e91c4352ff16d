/*
 * Wraps android.util.Log behind a static switch: every method forwards only after enableLogging
 * has been called, nothing turns logging off again, and d(msg) uses the fixed tag.
 */
package com.renlanix.sdk;

/**
 * Logger of the SDK: silent until {@link #enableLogging()} is called.
 */
public final class Log {

	private static final String TAG = "Renlanix";
	private static boolean enabled = false;

	public static void enableLogging() {
		enabled = true;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (enabled)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled)
			android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled)
			android.util.Log.e(tag, msg);
	}
}
