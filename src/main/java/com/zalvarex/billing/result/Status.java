package com.zalvarex.billing.result;

/**
 * Holds a mutable integer result code; isOk means exactly 0, isCancelled exactly 3.
 */
public class Status {
    private int code;

    public Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isOk() {
        return getCode() == 0;
    }

    public boolean isCancelled() {
        return getCode() == 3;
    }
}
