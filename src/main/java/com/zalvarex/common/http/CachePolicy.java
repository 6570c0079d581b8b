/*
 * Holds per-request cache directives that OkHttpClientImpl turns into an OkHttp CacheControl;
 * setMaxAge returns this so calls can chain, and a maxAge of zero or less adds no age limit.
 */
package com.zalvarex.common.http;

public class CachePolicy {
    private boolean noCache;
    private boolean onlyIfCached;
    private boolean noStore;
    private int maxAge;

    public boolean isNoCache() {
        return this.noCache;
    }

    public boolean isOnlyIfCached() {
        return onlyIfCached;
    }

    public int getMaxAge() {
        return this.maxAge;
    }

    public CachePolicy setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public boolean isNoStore() {
        return noStore;
    }
}
