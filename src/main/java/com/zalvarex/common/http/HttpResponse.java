/*
 * Holds the body text, the status code and a cached flag. getData is untyped, so callers cast it
 * back to whatever type they stored.
 */
package com.zalvarex.common.http;

/**
 * A received response plus a slot for a parsed form of its body.
 */
public interface HttpResponse {
    public String getBody();
    public int getCode();
    /**
     * Lets handlers keep a parsed body so it is not parsed again.
     */
    public Object getData();
    public void setData(Object data);
    public boolean isCached();
    public void setCached(boolean cached);
}
