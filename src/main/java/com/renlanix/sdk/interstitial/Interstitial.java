/*
 * Shows a full-screen ad overlay on top of an Activity. A WebView loads the ad page for an ad unit
 * id, and the ad counts as loaded only when the page's script reports the creative's pixel size
 * through the JsBridge callback. The web client and a console hook send navigation, error and done
 * events back into the phase kept in InterstitialState. That phase goes from loading to none on
 * success or failure, to showing in show, to forwarding when the ad navigates elsewhere, and back
 * to none in hide. setAdUnitId must come before startLoading, and show only acts after loading has
 * finished.
 */
package com.renlanix.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renlanix.sdk.Log;
import com.renlanix.sdk.R;

public final class Interstitial {
	 /**
	  * Sentinel for no ad unit id; startLoading refuses to run while adUnitId still holds it, so
	  * calling setAdUnitId(-1) also leaves the instance unable to load.
	  */
	 final public static int AD_UNIT_ID_NOT_SPECIFIED = -1;
	 
	 /**
	  * Ad request address: startLoading appends the numeric ad unit id, and RenlanixWebClient
	  * finds the ad page among navigations by checking whether a URL contains this prefix.
	  */
	 public static final String URL = "https://ad.adserver.example/ma/1.0/arh?auid=";
	 public static final String TAG = Interstitial.class.getSimpleName();
	 /**
	  * Set by startLoading and consumed by onLoadingAdFinished, which calls show once and then
	  * resets it to false.
	  */
	 private boolean showOnceLoaded = false;
	 /**
	  * Kept apart from state: it stays true through show and hide, so a loaded ad can be shown
	  * again without reloading; only a failure, a new startLoading or dispose clear it.
	  */
	 private boolean isLoaded = false;
	 /**
	  * Holds exactly one phase (none, loading, showing or forwarding); the loading checks on
	  * errors and the close notification in hide depend on it.
	  */
	 private InterstitialState state = new InterstitialState();
	 private int adUnitId = AD_UNIT_ID_NOT_SPECIFIED;
	 private Activity ctx;
	 private InterstitialConf config;
	 private OnInterstitialEventListener onEventListener;
	 private Animation fadeIn, fadeOut;
	 
	 /**
	  * Overlay views are rebuilt on every show, and only mWeb survives between shows, so hide must
	  * detach it from mAdContainer before it can be added to a new parent.
	  */
	 private RelativeLayout mInterstitialView;
	 private ImageView mBtnClose;	 
	 private RelativeLayout mAdContainer;
	 private WebView mWeb;
	 /**
	  * The parent the overlay was attached to, remembered so that hide removes the overlay from
	  * the same group.
	  */
	 private ViewGroup rootFrame;
	 
	/**
	 * Labels returned by getRotation.
	 */
	private final static String LANDSCAPE = "landscape";
	private final static String PORTRAIT = "portrait";
	private final static String REVERSE_LANDSCAPE = "reverse landscape";
	private final static String REVERSE_PORTRAIT = "reverse portrait";

	 
	 /**
	  * Only logs, but setting a click listener makes the backdrop and container clickable, so taps
	  * outside the close button are consumed instead of reaching the activity's views underneath.
	  */
	 View.OnClickListener onBorderClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(TAG, "border was pressed");			
		}
	};

	private View.OnClickListener onClickHide = new View.OnClickListener() { 
	
		public void onClick(View v) {  
			hide(); 
		} 
	}; 
	
	public boolean isLoaded(){
		return isLoaded;
	}
	
	public boolean isLoading() { 
		return state.loading();
	}

	public boolean isShowing() {
		return state.showing();
	}
	
	public boolean showOnceLoaded() {
		return showOnceLoaded;
	}
	
	public int getAdUnitId() {
		return this.adUnitId;
	}
	
	private InterstitialConf getConfig() {
		return config;
	}
	/**
	 * Shared setup for both public constructors: loads the fade animations, creates the config and
	 * a WebView with JavaScript enabled, and wires three event sources into this object before any
	 * ad is requested.
	 */
	private Interstitial(OnInterstitialEventListener listener, Activity ctx) {		
		this.ctx = ctx;
		onEventListener = listener;
		this.fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
		this.fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
		this.config = new InterstitialConf(ctx);
		this.mWeb = new WebView( ctx );
		this.mWeb.setId(123456);
		this.mWeb.getSettings().setJavaScriptEnabled(true);
		this.mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.mWeb.getSettings().setLoadsImagesAutomatically(true);
		 

		// Navigation events: leaving the ad page switches to the forwarding spinner, a page error
		// counts as a failure only while loading, and store or ad-server links close the overlay.
		RenlanixWebClient.OnWebEventListener onWebEvent = new RenlanixWebClient.OnWebEventListener() {
			@Override
			public void onForwarded() {
				showForwardingState();
				
			}
			@Override
			public void onError() { 
				if(isLoading()){
					onLoadingAdFailed();
				}
			}
			@Override
			public void onDone() {
				hide();				
			}
		};
		mWeb.setWebViewClient(new RenlanixWebClient(onWebEvent));
		
				
		// The creative size from the page's script is the load-complete signal; the size is stored
		// first because computeParams needs it when onLoadingAdFinished calls show.
		JsBridge.OnJsEventListener onJsEvent = new JsBridge.OnJsEventListener() {
			
			@Override
			public void onReturnImgSize(int width, int height) {
				Log.d(TAG, "got image size from js " + width + "    " + height);
				onCreativeSizeReceived(width, height);
				onLoadingAdFinished();
			}
		};
		// The page's script reaches this bridge under the name jsBridge.
		mWeb.addJavascriptInterface(new JsBridge(onJsEvent), "jsBridge");

		this.mWeb.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Any JavaScript error logged while loading fails the load; errors after that are
				// only logged.
				if(cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR && isLoading()){					
					onLoadingAdFailed();	
				}
				Log.d("Interstitial web",cm.message() + " -- From line "
	                     + cm.lineNumber() + " of "
	                     + cm.sourceId() );
				return true;
			}
		});
		 
	}
	
	 /**
     * Instantiates a new interstitial. use this constructor for default setup.
     * 
     * @param ctx
     *            Activity context
     * @param listener
     *            event receiver
     */
	public Interstitial(Activity ctx, OnInterstitialEventListener listener) {
		// A frame resource of -1 means show draws no frame.
		this(ctx, -1, R.drawable.ad_close, listener);
	}
	
	 /**
     * Instantiates a new interstitial. use this constructor for custom setup.
     * 
     * @param ctx
     *            Activity context
     * @param frameRes
     *            resource id of drawable to be used as border
     * @param buttonRes
     *            resource id of drawable to be used as cross
     * @param listener
     *            event receiver
     */
	public Interstitial(Activity ctx, int frameRes, int buttonRes, OnInterstitialEventListener listener) {
		this(listener, ctx);
		config.setFrameRes(frameRes);
		// A button value of -1 falls back to the default close drawable, replacing the config's
		// own default.
		config.setButtonDrawable(buttonRes == -1 ? R.drawable.ad_close : buttonRes);
	}

	/**
     * Starts downloading the creative for the specified ad unit id.
     * 
     * @param showOnceLoaded
     * 			if true the ad is shown as soon as it has been loaded
     */
	public Interstitial startLoading(final boolean showOnceLoaded) {
		// Checked before any state changes, so a missing id throws WrongSetupException and leaves
		// the instance as it was.
		if(this.adUnitId == AD_UNIT_ID_NOT_SPECIFIED){
			throw new WrongSetupException("you must provide an ad unit id via setAdUnitId() first");
		}
		try{
			this.isLoaded = false;
	 		state.setLoading();
			this.showOnceLoaded = showOnceLoaded; 			  
			// WebView calls must run on the UI thread, so the request is posted there; an
			// exception in this block is only logged, and this is still returned for chaining.
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWeb.loadUrl(URL+adUnitId);
				}
			});
		}catch(Exception ex){
			Log.d(TAG, "I was able to catch exception");
		}
        return this;
	} 

	public Interstitial setAdUnitId(int id) {
		this.adUnitId = id;
        return this;
	}

	public void show() { 
		// Acts only when a loaded ad is not in the showing phase; otherwise it just logs.
		if(isLoaded && !isShowing()){
			
			Log.i("Context fo Activity", "" + this.ctx);
			FrameLayout contentFrame = ctx.findViewById(android.R.id.content);
			
			mInterstitialView = new RelativeLayout(ctx);
			mInterstitialView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mInterstitialView.setSoundEffectsEnabled(false);
			mInterstitialView.setOnClickListener(onBorderClicked);
			
			Log.i("mInterstitialView", ""+  mInterstitialView);
		
		
			mBtnClose = new ImageView(ctx);
			mBtnClose.setOnClickListener(onClickHide);
			mBtnClose.setBackgroundResource(config.getButtonRes());
			
			

			mAdContainer = new RelativeLayout(ctx);
			// RelativeLayout alignment rules refer to views by id, so the container needs an id
			// before the close button's rules are built.
			mAdContainer.setId(123);
			
			RelativeLayout.LayoutParams paramsAdContainer = new RelativeLayout.LayoutParams(		
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			paramsAdContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
			

			RelativeLayout.LayoutParams paramsCrossButton = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			// The button's top and right edges line up with the container's, and the container is
			// padded by half the button size, so the button's centre sits on the creative's
			// top-right corner.
			paramsCrossButton.addRule(RelativeLayout.ALIGN_RIGHT, mAdContainer.getId());
			paramsCrossButton.addRule(RelativeLayout.ALIGN_TOP, mAdContainer.getId());
			
			mBtnClose.setLayoutParams(paramsCrossButton);
			mAdContainer.setLayoutParams(paramsAdContainer);
			
			mInterstitialView.addView(mAdContainer);
			mInterstitialView.addView(mBtnClose);
			
			mAdContainer.setOnClickListener(onBorderClicked);
			mAdContainer.setSoundEffectsEnabled(false);
			// Half the button size goes on every side, which is why computeParams subtracts one
			// full button size from the screen width and height.
			mAdContainer.setPadding(config.getButtonSize() / 2, config.getButtonSize() / 2, config.getButtonSize()/2, config.getButtonSize()/2);
			
			// Before Honeycomb the overlay goes into the content frame; later versions attach it
			// two parents above the content frame and pad its top by the status bar height.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				rootFrame = contentFrame;
			} else {
				rootFrame = (ViewGroup) contentFrame.getParent().getParent();
				mInterstitialView.setPadding(0, getStatusBarHeight(), 0, 0);
			}
		
			
			mWeb.setVisibility(View.VISIBLE);
			mWeb.setLayoutParams(computeParams(ctx));
			mAdContainer.addView(mWeb);
			
			// A configured frame is added after the web view at the same size, so it is drawn over
			// the creative.
			if(config.getFrameRes() != -1){
				ViewGroup frame = new LinearLayout(ctx);
				frame.setBackgroundResource(config.getFrameRes());
				frame.setLayoutParams(computeParams(ctx));
				if(config.getFrameAnimation() != null){
					Log.d(TAG, "found animation. animating frame");
					frame.startAnimation(config.getFrameAnimation());
				}
				mAdContainer.addView(frame);
			}
			
			mInterstitialView.setVisibility(View.VISIBLE);
			mInterstitialView.startAnimation(fadeIn);
			
			// Attaching is posted to the UI thread, but the phase change and listener call below
			// run at once, so off the UI thread onInterstitialShown can fire before the overlay is
			// attached.
			ctx.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					rootFrame.addView(mInterstitialView);					
				}
			});	
			
			state.setShowing();
			onEventListener.onInterstitialShown();
		}else{
			Log.d(TAG , " ad content not loaded yet. use OnInterstitialEventListener.onLoadingAdFinished"
					+ " to get informed about when it's safe to call show.");
		}
	}
	
	 /**
     * Hide and dismiss interstitial.
     */
	public void hide() {
		// Without an overlay from an earlier show there is nothing to tear down and no callback
		// fires.
		if(mInterstitialView != null){
			mInterstitialView.startAnimation(fadeOut);
			
			// Emptying the overlay and container detaches the shared web view, so the next show
			// can add it to fresh containers.
			mInterstitialView.removeAllViews();
			
			if(mAdContainer != null){
				mAdContainer.removeAllViews();	
			}
			
			if(rootFrame != null){
				rootFrame.removeView(mInterstitialView);
			}
			
			
			// Only a showing or forwarding interstitial reports onInterstitialClosed, and the
			// phase is cleared first, so a second hide removes views again but reports nothing.
			if(isShowing() || state.forwarding()){
				state.clear();
				onEventListener.onInterstitialClosed();
			}
		}
	}	

	
	/**
     * Hides the interstitial and destroys its web view.
     */
	public void dispose() {
		// Destroys and drops the web view, so the instance must not be loaded again afterwards.
		Log.d("dispose");
		hide();
		this.isLoaded = false;
		mWeb.destroy();
		mWeb = null;
	}
	
	
	/**
     * Returns the event listener
     * @return OnInterstitialEventListener
     */
	OnInterstitialEventListener getOnEventListener() {
		return onEventListener;
	}

	/**
	 * Called when the ad page navigates to a URL that is not a store, ad-server or ad request
	 * link. Only a showing ad switches to forwarding: the creative and close button are hidden
	 * behind a spinner, and a later store or ad-server link closes the overlay through onDone.
	 */
	void showForwardingState(){
		Log.d(TAG, "forwarding");
		if(isShowing()){
			state.setForwarding();
			
			ProgressBar progress = new ProgressBar(ctx);		
			mWeb.startAnimation(fadeOut);
			mWeb.setVisibility(View.GONE);
			mBtnClose.setVisibility(View.GONE);
			progress.startAnimation(fadeIn);
			mAdContainer.addView(progress);
		}	
	}
	
	public Interstitial enableLogging() {
		Log.enableLogging();
		return this;
	}
	
	/**
	 * Clears the phase whatever it was, including showing or forwarding.
	 */
	public Interstitial stopLoading() {
		this.mWeb.stopLoading();
		state.clear();
		return this;
	}
	
	
	/**
	 * Scales the creative to the screen width minus one button size, keeping its aspect ratio; if
	 * that is too tall, it fits the height instead. Example: on a 1080x1920 screen with a 72 px
	 * button and a 72 px status bar, a 320x480 creative gets 1008x1512. On 1920x1080 the first
	 * pass gives height 2772, which is over the 936 available, so the width becomes 1848 -
	 * 1836*320/480 = 624 and the height 936.
	 */
	private FrameLayout.LayoutParams computeParams(Activity ctx){
		
		Display display = ctx.getWindowManager().getDefaultDisplay();		
		 
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		Log.d(TAG , "screen width: "+ screenWidth);
		Log.d(TAG , "screen height: "+ screenHeight);
		
		int availableWidth = screenWidth - config.getButtonSize();
		int availableHeight = screenHeight - config.getButtonSize() - getStatusBarHeight();
		
		Log.d(TAG , "available width: "+ availableWidth);
		Log.d(TAG , "available height: "+ availableHeight);
		
		int deltaWidth = availableWidth - config.getCreativeSize().x;
		// The growth in width times height/width gives the matching growth in height, so the
		// aspect ratio is kept.
		int computedHeight = (int) (config.getCreativeSize().y + deltaWidth * config.getCreativeRatioHeiWi());
		int computedWidth;
		
		if(computedHeight > availableHeight){
			// delta is negative here, so the width shrinks by the height overflow times
			// width/height.
			int delta = availableHeight - computedHeight;
			computedWidth = (int)(availableWidth + delta * config.getCreativeRatioWiHei());
			computedHeight = availableHeight;
		} else {
			computedWidth = availableWidth;
		}

	
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(computedWidth, computedHeight);
		
		Log.d(TAG , "computed width: "+ computedWidth);
		Log.d(TAG , "computed height: "+ computedHeight);
		
		
		params.gravity = Gravity.CENTER;
		return params;
	}
	
	
	/**
	 * Returns 0 when the window has FLAG_LAYOUT_NO_LIMITS set; otherwise returns the top of the
	 * window's visible display frame.
	 */
	private int getStatusBarHeight() { 
	      int statusBarHeight = 0; 
	      WindowManager.LayoutParams winParams = ctx.getWindow().getAttributes(); 
	      
	      if((winParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)==
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) {
	    	  Log.d(TAG, "layout has no limit");
	       } else { 
	         Rect rectangle= new Rect();
	         Window window = ctx.getWindow(); 
	         window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	         statusBarHeight = rectangle.top;
		  }
	    	
	      Log.d("computed status bar height "+ statusBarHeight);
	      return statusBarHeight; 
	   }
	
	/**
	 * Reached from a page error or a console error, each only while loading.
	 */
	void onLoadingAdFailed() { 
		this.isLoaded = false;
		state.clear();
		onEventListener.onLoadingAdFailed();
	}
	
	/**
	 * Clearing the phase ends loading before the listener hears of it; the auto-show flag is reset
	 * after show, so each startLoading(true) shows at most once automatically.
	 */
	void onLoadingAdFinished() {
		this.isLoaded = true; 
		state.clear();
		onEventListener.onLoadingAdFinished();
		if(showOnceLoaded){
			show();
			showOnceLoaded = false;
		}
	}
	
	void onCreativeSizeReceived(int width, int height){
		config.setCreativeSize(width, height);
	}
	
	/**
	 * Maps the default display's rotation to a label: 0 becomes portrait and 90 landscape, while
	 * 270 and any other value fall to reverse landscape.
	 */
	public String getRotation(Context context){
		 final int rotation = ((WindowManager) context. getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		 String str;
		    switch(rotation){
		    case Surface.ROTATION_0:
		       str= PORTRAIT;
		    	break;
		    case Surface.ROTATION_90:
		    	str = LANDSCAPE;
		    	break;
		    case Surface.ROTATION_180:
		    	str = REVERSE_PORTRAIT;
		    	break;
		   default:
			   str = REVERSE_LANDSCAPE;
			   break;
		    }
		   return str;
	}

}
