// Stand-in for the Facebook Audience Network SDK's load error.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001);

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
