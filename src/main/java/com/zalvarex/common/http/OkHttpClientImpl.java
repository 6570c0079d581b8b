/*
 * Runs HttpRequest objects through OkHttp and returns HttpResponse values. send merges the default
 * parameters into the request, URL-encodes all parameters and hands them to doRequest. doRequest
 * checks the network, builds a GET query or a form POST body, applies the request's cache policy,
 * executes the call and passes the result to the optional ResponseHandler. Every failure reaches
 * the caller as a GeckoException, which execute routes to the callback's onFailure. Debug mode
 * logs each request and response through the optional logger.
 */
package com.zalvarex.common.http;

import com.zalvarex.common.callback.Callback;
import com.zalvarex.common.error.GeckoException;
import com.zalvarex.common.executor.BaseDispatcher;
import com.zalvarex.common.executor.Dispatchable;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpClientImpl implements HttpClient {
    private enum HttpMethod {
        POST, GET
    }
    private static final OkHttpClient defaultClient = new OkHttpClient();
    private final OkHttpClient client;
    /**
     * May be null, in which case responses are returned without any check.
     */
    private final ResponseHandler responseHandler;
    /**
     * Optional sink for debug lines; null disables logging even in debug mode.
     */
    private final Callback logger;
    private final Map<Object, Object> defaultParams = new HashMap<Object, Object>();
    /**
     * Must not be null, because doRequest calls it before every request.
     */
    private final NetworkChecker networkChecker;
    private boolean debug;

    public OkHttpClientImpl(OkHttpClient client, ResponseHandler responseHandler,
                            Callback logger, NetworkChecker networkChecker) {
        this.client = client;
        this.responseHandler = responseHandler;
        this.logger = logger;
        this.networkChecker = networkChecker;
    }

    /**
     * Runs the request on the calling thread and passes a response to onSuccess or a
     * GeckoException to onFailure. It returns a new BaseDispatcher only after that work is done.
     */
    @Override
    public Dispatchable execute(HttpRequest request, ResponseCallback callback) {
        try {
            callback.onSuccess(request, this.send(request));
        } catch (GeckoException e) {
            callback.onFailure(request, e);
        }
        return new BaseDispatcher();
    }

    public HttpResponse send(HttpRequest request) throws GeckoException {
        // Defaults are merged first so they are encoded, sent and logged together with the
        // request's own parameters.
        this.applyDefaultParams(request);
        final String paramsStr = this.encodeParams(request.getParams());
        final String url = request.getUrl();
        if (this.isDebug()) {
            this.logRequest(request);
        }
        // Only a method of "post", in any letter case, sends a POST; any other value, null
        // included, sends a GET.
        if ("post".equalsIgnoreCase(request.getMethod())) {
            return this.doRequest(HttpMethod.POST, url, paramsStr, request);
        } else {
            return this.doRequest(HttpMethod.GET, url, paramsStr, request);
        }
    }

    /**
     * Adds a default only for a key the request's map does not already contain, so the request's
     * own value wins.
     */
    private void applyDefaultParams(HttpRequest request) {
        for (Map.Entry<Object, Object> entry : defaultParams.entrySet()) {
            if (!request.getParams().containsKey(entry.getKey())) {
                request.putParam(entry.getKey(), entry.getValue());
            }
        }
    }

    private HttpResponse doRequest(HttpMethod method, String url, String paramsStr, HttpRequest httpRequest) throws GeckoException {
        // The availability check runs before anything is built; if it fails, code 8006 is thrown.
        if (!this.networkChecker.isAvailable()) {
            throw new GeckoException(8006);
        }
        final Request.Builder rBuilder = new Request.Builder();
        if (method == HttpMethod.GET) {
            // An empty parameter string adds no "?", so a GET without params uses the URL
            // unchanged.
            if (paramsStr.length() > 0) {
                url += "?" + paramsStr;
            }
        } else {
            // A POST always carries a form-encoded body, even when paramsStr is empty.
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), paramsStr);
            rBuilder.post(body);
        }
        this.applyCachePolicy(httpRequest, rBuilder);
        rBuilder.url(url);

        HttpResponse httpResponse;
        try {
            // The call runs synchronously. networkResponse is null when OkHttp answered from its
            // cache alone, and that sets the cached flag.
            Response response = this.client.newCall(rBuilder.build()).execute();
            httpResponse = new HttpResponseImpl(response.code(), response.body().string());
            httpResponse.setCached(response.networkResponse() == null);
        } catch (Exception e) {
            if (this.isDebug()) {
                e.printStackTrace();
            }
            throw new GeckoException(8000);
        }
        if (this.isDebug()) {
            this.logResponse(httpResponse);
        }
        // Runs after logging, so a rejected response still appears in the debug log. Non-2xx codes
        // only fail here if the handler rejects them.
        if (this.responseHandler != null) {
            this.responseHandler.handle(httpResponse);
        }
        return httpResponse;
    }

    /**
     * A null policy adds no CacheControl, which leaves caching to OkHttp's defaults.
     */
    private void applyCachePolicy(HttpRequest httpRequest, Request.Builder rBuilder) {
        CachePolicy cachePolicy = httpRequest.getCachePolicy();
        if (cachePolicy != null) {
            CacheControl.Builder cacheControlBuilder = new CacheControl.Builder();
            if (cachePolicy.isNoStore()) {
                cacheControlBuilder.noStore();
            }
            if (cachePolicy.isNoCache()) {
                cacheControlBuilder.noCache();
            }
            if (cachePolicy.isOnlyIfCached()) {
                cacheControlBuilder.onlyIfCached();
            }
            // A positive maxAge sets max-age and max-stale to the same number of seconds. For
            // example, 60 accepts a cached response up to 60 seconds old, or up to 60 seconds past
            // its expiry.
            if (cachePolicy.getMaxAge() > 0) {
                cacheControlBuilder.maxAge(cachePolicy.getMaxAge(), TimeUnit.SECONDS);
                cacheControlBuilder.maxStale(cachePolicy.getMaxAge(), TimeUnit.SECONDS);
            }
            rBuilder.cacheControl(cacheControlBuilder.build());
        }
    }

    /**
     * Logs the method and the URL as given, before any GET query is appended, followed by one line
     * per parameter.
     */
    private void logRequest(HttpRequest request) {
        if (this.logger != null) {
            this.logger.accept(request.getMethod() + ": " + request.getUrl());
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                this.logger.accept(entry.getKey() + "=>" + entry.getValue());
            }
        }
    }

    private void logResponse(HttpResponse response) {
        if (this.logger != null) {
            this.logger.accept(response.getCode() + " cached=" + response.isCached() + " : " + response.getBody());
        }
    }

    /**
     * Joins key=value pairs with '&' in HashMap iteration order, each side URL-encoded as UTF-8.
     * For example, {q: "a b"} gives "q=a+b", and an empty map gives an empty string.
     */
    private String encodeParams(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append('&');
            }
            try {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    public boolean isDebug() {
        return this.debug;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * A null key or value is ignored, so a default cannot be removed this way; a repeated key
     * replaces the earlier value.
     */
    @Override
    public void setDefaultParam(Object key, Object value) {
        if (value == null || key == null) {
            return;
        }
        this.defaultParams.put(key, value);
    }
}
