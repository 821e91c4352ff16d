/*
 * Tracks which single phase an interstitial is in; each setter overwrites the previous phase, and
 * clear returns to NONE, the starting value.
 */
package com.renlanix.sdk.interstitial;

class InterstitialState {
	private State is = State.NONE;

	private enum State {
		NONE, LOADING, SHOWING, FORWARDING
	};

	void setLoading() {
		is = State.LOADING;
	}

	void setShowing() {
		is = State.SHOWING;
	}
	
	void setForwarding() {
		is = State.FORWARDING;
	}
	
	void clear() {
		is = State.NONE;
	}

	boolean loading() {
		return is == State.LOADING;
	} 

	boolean showing() {
		return is == State.SHOWING;
	}
	
	boolean forwarding() {
		return is == State.FORWARDING;
	}
	
	boolean none() {
		return is == State.NONE;
	}
}
