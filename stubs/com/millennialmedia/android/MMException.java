// Stand-in for the Millennial Media SDK's request error (code 14 = no fill).
package com.millennialmedia.android;

public class MMException extends Exception {

    private final int code;

    public MMException(int code) {
        super("Millennial error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
