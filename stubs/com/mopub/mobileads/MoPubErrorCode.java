/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt here): the error
 * codes that the custom events report.
 */
package com.mopub.mobileads;

/**
 * Only three of MoPub's many error codes exist in this stub.
 */
public enum MoPubErrorCode {
	ADAPTER_CONFIGURATION_ERROR, NETWORK_NO_FILL, NETWORK_INVALID_STATE
}
