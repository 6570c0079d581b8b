/*
 * Response value built by the client. Status code and body text are fixed at construction, while
 * data (a parsed form that a response handler may store) and the cached flag are set later and
 * start as null and false.
 */
package com.zalvarex.common.http;

public class HttpResponseImpl implements HttpResponse {
    private int code;
    private String body;
    private Object data;
    private boolean cached;

    public HttpResponseImpl(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public boolean isCached() {
        return this.cached;
    }

    @Override
    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
