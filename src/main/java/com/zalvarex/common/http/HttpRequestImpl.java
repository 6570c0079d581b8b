/*
 * Mutable request holder. getParams returns the HashMap itself, so entries added later through
 * putParam, including defaults merged in by the client, show up in that same map.
 */
package com.zalvarex.common.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestImpl implements HttpRequest {
    private Map<String, String> params = new HashMap<String, String>();
    private String url;
    private String method;
    private CachePolicy cachePolicy;

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public CachePolicy getCachePolicy() {
        return this.cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * A null key is ignored without error.
     */
    @Override
    public void putParam(Object key, Object value) {
        if (key == null) {
            return;
        }
        // Keys and values are stored as their String.valueOf text, so a key of 5 and a key of "5"
        // address the same entry.
        final String sanitizedKey = String.valueOf(key);
        // A null value removes the key instead of storing "null", e.g. putParam("page", null)
        // drops any existing page entry.
        if (value == null) {
            this.params.remove(sanitizedKey);
        } else {
            this.params.put(sanitizedKey, String.valueOf(value));
        }
    }
}
