package com.zalvarex.ads.rotation.provider;

/**
 * Reason for an Ad Request to fail
 */
public enum AdErrorCode {

    /**
     * Indicates that the Ad server was successfully able to process the request but does not
     * currently have an ad to return.
     */
    NO_FILL,

    /**
     * Indicates that though a valid ad request was made, a problem occurred with the ad network
     * that prevented it from being able to return a response.
     */
    NETWORK_ERROR,

    /**
     * Indicates that something went wrong with the AdRequest.
     */
    DEVELOPER_ERROR,

    /** Something went wrong, but no one knows what */
    DEFAULT_ERROR,

    /**
     * An ad or the ad network took too long to respond.
     */
    TIMED_OUT
}
