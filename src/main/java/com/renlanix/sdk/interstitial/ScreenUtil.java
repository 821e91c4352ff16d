/*
 * Provides two static helpers for an activity's screen. One picks an icon size in pixels for the
 * display density. The other fixes the requested orientation to the one the screen is in now,
 * using the display rotation to tell normal from reversed.
 */
package com.renlanix.sdk.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.renlanix.sdk.Log;

class ScreenUtil {
	private static final String TAG = ScreenUtil.class.getSimpleName();
	
	
	public static int  getIconSize(Activity ctx){
		DisplayMetrics out = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics( out );
		int densityDpi =  out.densityDpi;
		// Maps the standard density buckets to pixel sizes; TV shares the high size, and any
		// density not listed gets 144.
		int size = 72;
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				size = 24;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				size = 48;
				break;
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_HIGH:
				size = 72;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				size = 96;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				size = 144;
				break;
			default:
				Log.d(TAG, "didn't find density");
				size = 144;
				break;
		}
		return size;
	}
	
	
	/**
	 * Landscape and any other non-portrait value take the default branch. On Froyo and older only
	 * plain portrait or landscape is requested. Later versions read the rotation: in landscape,
	 * 180 or 270 gives reverse landscape; in portrait, 90 or 180 gives reverse portrait.
	 */
	public static void lockScreenOrientation(Activity ctx){
		int currentOrientation = ctx.getResources().getConfiguration().orientation;
		
		switch(currentOrientation)
		{
		    default:
		        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
		        {
		            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		        }
		        else
		        {
		            int rotation = ctx.getWindowManager().getDefaultDisplay().getRotation();
		            if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
		            {
		                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		            }
		            else
		            {
		                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		            }
		        }
		        break;
		    case Configuration.ORIENTATION_PORTRAIT:
		        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
		        {
		            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        }
		        else
		        {
		            int rotation = ctx.getWindowManager().getDefaultDisplay().getRotation();
		            if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
		            {
		                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		            }
		            else
		            {
		                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		            }
		        }
		        break;
		}
	}

}
