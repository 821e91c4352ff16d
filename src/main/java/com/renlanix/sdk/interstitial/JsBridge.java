/*
 * Receives calls from the ad page's JavaScript and hands them to a listener on the thread that
 * created the bridge.
 */
package com.renlanix.sdk.interstitial;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/** JavaScript callback object */
class JsBridge {

	/**
	 * JavaScript event listener interface
	 */
	interface OnJsEventListener {
		
		void onReturnImgSize(int width, int height);
		
	}

	private final static String TAG = JsBridge.class.getSimpleName();
	private OnJsEventListener mOnJsEvent;
	/**
	 * Bound to the constructing thread's looper; JavaScript interface calls arrive on a WebView
	 * background thread, so posting moves the listener call, and the view work it leads to, onto
	 * that looper's thread.
	 */
	private Handler handler = new Handler();

	public JsBridge(OnJsEventListener interstitial) {
		mOnJsEvent = interstitial;
	}

	@JavascriptInterface
	public void onReturnImgSize(final int width, final int height) {
		handler.post(new Runnable() {
			public void run() {
				mOnJsEvent.onReturnImgSize(width, height);
			}
		});
	}


}
