// Stand-in for the MoPub SDK's banner error codes.
package com.mopub.mobileads;

/**
 * Only four codes are defined here, while the MoPub SDK's enum has more, such as SERVER_ERROR and
 * NO_CONNECTION.
 */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    NETWORK_TIMEOUT
}
