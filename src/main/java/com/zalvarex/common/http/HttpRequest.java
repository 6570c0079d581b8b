/*
 * Describes an outgoing request: string parameters, target URL, method name and an optional cache
 * policy.
 */
package com.zalvarex.common.http;

import java.util.Map;

public interface HttpRequest {
    public Map<String, String> getParams();
    public void putParam(Object key, Object value);
    public String getUrl();
    public String getMethod();
    public CachePolicy getCachePolicy();
}
