/*
 * Carries an integer error code, passed unchanged to AppException, and adds no state of its own.
 */
package com.zalvarex.common.error;

/**
 * Checked error of the HTTP and ad placement layers; the code is the server's stat value or a
 * local code (3018 parse, 8000 transport, 8006 no network).
 */
public class GeckoException extends AppException {

    public GeckoException(int errorCode) {
        super(errorCode);
    }
}
