package com.zalvarex.common.error;

/**
 * Generic exception class
 */
public class AppException extends Exception {

    /**
     * Used as the domain by constructors that take none; changing it affects only exceptions
     * created afterwards.
     */
    public static String defaultDomain = "com.example.error";

    private final int errorCode;
    private final String domain;
    private String message;

    public AppException(int errorCode) {
        this(errorCode, null);
    }

    public AppException(int errorCode, String message) {
        this(errorCode, defaultDomain, message);
    }

    public AppException(int errorCode, String domain, String message) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain;
        this.message = message;
    }

}
