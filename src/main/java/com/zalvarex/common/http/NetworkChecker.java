/*
 * Reports whether a network is available; the HTTP client asks it before each request.
 */
package com.zalvarex.common.http;

public interface NetworkChecker {
    public boolean isAvailable();
}
