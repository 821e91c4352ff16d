/*
 * Unchecked exception for misuse, thrown by startLoading when no ad unit id was set.
 */
package com.renlanix.sdk.interstitial;

public class WrongSetupException extends UnsupportedOperationException {
	
	private static final long serialVersionUID = -2248382815346398005L;

	public WrongSetupException(String msg) {
        super(msg);
    }
}
