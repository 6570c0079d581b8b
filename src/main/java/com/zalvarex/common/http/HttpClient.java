/*
 * Abstracts request execution. execute takes a request and a ResponseCallback, reports failures as
 * GeckoException and returns a Dispatchable for the call; setDebug and setDefaultParam configure
 * the client itself.
 */
package com.zalvarex.common.http;

import com.zalvarex.common.error.GeckoException;
import com.zalvarex.common.executor.Dispatchable;

public interface HttpClient {
    /**
     * Receives either the response or the error for a request.
     */
    public interface ResponseCallback {
        public void onSuccess(HttpRequest request, HttpResponse response);
        public void onFailure(HttpRequest request, GeckoException error);
    }
    public Dispatchable execute(HttpRequest request, ResponseCallback callback);
    public void setDebug(boolean debug);
    /**
     * Default parameters are added to requests that lack that key.
     */
    public void setDefaultParam(Object key, Object value);
}
