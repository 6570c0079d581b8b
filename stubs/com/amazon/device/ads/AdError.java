// Stand-in for the Amazon Mobile Ads SDK's load error.
package com.amazon.device.ads;

public class AdError {

    private final ErrorCode code;

    public AdError(ErrorCode code) {
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }

    public enum ErrorCode {
        NO_FILL,
        NETWORK_ERROR
    }
}
