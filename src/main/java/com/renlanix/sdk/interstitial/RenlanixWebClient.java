/*
 * Watches the ad WebView's navigations and page loads and turns them into three events: forwarded,
 * error and done. Store and ad-server links leave the WebView for the Play store or a browser,
 * while the ad request page and other pages load in place. When the ad page finishes, device
 * parameters are injected into it and its script is asked for the creative size, which comes back
 * through JsBridge.
 */
package com.renlanix.sdk.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renlanix.sdk.Log;

/**
 * WebViewClient that communicates with the interstitial object to give it an
 * controlled overview about what's done.
 */
class RenlanixWebClient extends WebViewClient {

	/**
	 * Event listener used to communicate with the interstitial.
	 */
	interface OnWebEventListener {

		void onForwarded();
		void onError();
		void onDone();
	}

	private final static String TAG = RenlanixWebClient.class.getSimpleName();
	private OnWebEventListener mOnWebEvent;

	public RenlanixWebClient(OnWebEventListener interstitial) {
		mOnWebEvent = interstitial;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		// Returning true keeps the WebView from loading the URL itself; only ad request pages and
		// forwarded pages load in place.
		boolean override = true;
		Log.d("shouldOverrideUrl? " + url);

	
		// Store links close the interstitial after the store opens, while ad-server links close it
		// first and then open the browser.
		if(url.matches("^market://.*") || url.matches("^https://play\\.google\\.com.*") || url.matches("^http://play\\.google\\.com.*")){			
			openGooglePlay(view.getContext(), url);
			mOnWebEvent.onDone();
		}else if(url.contains("www.adserver.example")){
			mOnWebEvent.onDone();
			openBrowser(view.getContext(), url);
		}else if(url.contains(Interstitial.URL)){
			override = false;
		}else {
			mOnWebEvent.onForwarded();
			override = false;
		}
	

		return override;
	}

	private void openBrowser(Context c, String url) {
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			c.startActivity(browser);
		} catch (Exception e) {
			Toast.makeText(c, "No browser installed. Can't proceed", Toast.LENGTH_LONG).show();
		}
	}

	private void openGooglePlay(Context c, String url) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri original = Uri.parse(url);
		String query = original.getEncodedQuery();

		try {
			i.setData(Uri.parse("market://details?" + query));
			c.startActivity(i);
		} catch (ActivityNotFoundException e) {			
			i.setData(Uri.parse("http://play.google.com/store/apps/details?" + query));
			c.startActivity(i);
		}

		Log.d(TAG, "opening Google Play: " + i.getDataString());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("onPageFinished " + url);
		
		// Only the ad request page gets the parameters and the size request; pages reached later
		// do not.
		if (url.contains(Interstitial.URL)) {
			Log.d(TAG,
					"injecting params into webview " + buildQueryParams(view.getContext()));
			view.loadUrl("javascript:javaBridge.injectParams( '" + buildQueryParams(view.getContext()) + "')");
			view.loadUrl("javascript:javaBridge.getImgSize()");
		}
	}
	@Override
	public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
		Log.e(TAG, errorCode + " " + description + " " + failingUrl);
		mOnWebEvent.onError();
	}
	
	/**
	 * Builds aff_sub3 from the secure Android id, and adds aff_sub2 with the telephony device id
	 * only when READ_PHONE_STATE is granted to this app or its caller.
	 */
	public static String buildQueryParams(Context context) {
		String params = "aff_sub3="
				+ Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		int res = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
		if (res == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			params += "&" + "aff_sub2=" + tm.getDeviceId();
		}

		return params;
	}
}
