/*
 * Holds the overlay's appearance, meaning the frame and close button drawables and an optional
 * frame animation, together with the creative's pixel size reported by the page. Interstitial
 * derives its layout sizes and aspect ratios from these values.
 */
package com.renlanix.sdk.interstitial;

import android.content.Context;
import android.graphics.Point;
import android.view.animation.Animation;

import com.renlanix.sdk.R;

public class InterstitialConf {

	private int frameRes;
	private int buttonRes;
	private Context mCtx;
	private Point creativeSize;
 	private Animation frameAnim;


	InterstitialConf(Context ctx) {
		this.mCtx = ctx;
		// Default close drawable; Interstitial's public constructors always replace it.
		this.buttonRes = R.drawable.ad_close_states;
		creativeSize = new Point(0, 0);

	}

	public void setFrameAnimation(Animation anim) {
		frameAnim = anim;
	}

	public Animation getFrameAnimation() {
		return frameAnim;
	}

	public void setFrameRes(int r) {
		frameRes = r;
	}

	public int getFrameRes() {
		return frameRes;
	}

	public void setButtonDrawable(int res) {
		buttonRes = res;
	}

	/**
	 * Reads the drawable's intrinsic width on every call; callers use it for both width and
	 * height.
	 */
	public int getButtonSize() {
		return mCtx.getResources().getDrawable(buttonRes).getIntrinsicWidth();
	}

	public int getButtonRes() {
		return buttonRes;
	}

	public void setCreativeSize(int width, int height) {
		creativeSize = new Point(width, height);
	}

	public Point getCreativeSize() {
		return creativeSize;
	}

	/**
	 * Before a size arrives both coordinates are 0, which gives NaN; a reported width of 0 with a
	 * nonzero height gives infinity.
	 */
	public double getCreativeRatioHeiWi() {
		return (double) creativeSize.y / creativeSize.x;
	}

	public double getCreativeRatioWiHei() {
		return (double) creativeSize.x / creativeSize.y;
	}

}
