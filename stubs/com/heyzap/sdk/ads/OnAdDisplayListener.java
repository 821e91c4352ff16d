/*
 * Stand-in for the Heyzap ad SDK (an ad service, not rebuilt here): the
 * listener of its ad events.
 */
package com.heyzap.sdk.ads;

public interface OnAdDisplayListener {
	void onShow(String tag);

	void onHide(String tag);

	void onFailedToShow(String tag);

	void onFailedToFetch(String tag);

	void onClick(String tag);

	void onAvailable(String tag);
}
