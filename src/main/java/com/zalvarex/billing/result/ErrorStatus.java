package com.zalvarex.billing.result;

/**
 * Status whose error check matches only code 8.
 */
public class ErrorStatus extends Status {
    public ErrorStatus(int code) {
        super(code);
    }

    public boolean isError() {
        return getCode() == 8;
    }
}
