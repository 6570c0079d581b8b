/*
 * Loads a placement's ad configuration with an HTTP GET and parses the reply into an AdResponse.
 * The request carries the app id, placement id, app version and OS version as parameters, with a
 * cache max age of 300. A parsed response goes to onSuccess. A parse error and a transport failure
 * both go to onFailure, so the caller sees one failure path.
 */
package com.zalvarex.placement.remote;

import com.zalvarex.common.error.GeckoException;
import com.zalvarex.common.http.CachePolicy;
import com.zalvarex.common.http.HttpClient;
import com.zalvarex.common.http.HttpRequest;
import com.zalvarex.common.http.HttpRequestImpl;
import com.zalvarex.common.http.HttpResponse;
import com.zalvarex.ads.listener.AdLoadListener;
import com.zalvarex.ads.config.parser.AdConfigParser;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;

public class HttpPlacementFetcher implements PlacementFetcher {

    private final HttpClient client;
    private final AdConfigParser parser;
    private final String host;
    private final String path;

    public HttpPlacementFetcher(HttpClient client, AdConfigParser parser, String host, String path) {
        this.client = client;
        this.parser = parser;
        this.host = host;
        this.path = path;
    }

    @Override
    public void fetch(String appId, String placementId, int appVersion, int platformVersion, final AdLoadListener listener) {
        HttpRequestImpl request = new HttpRequestImpl();
        request.setMethod("get");
        // Host and path are joined with no separator, so any slash between them must be part of
        // one of the two strings.
        request.setUrl(host + path);
        request.putParam("app_id", appId);
        request.putParam("placement_id", placementId);
        request.putParam("app_version", appVersion);
        request.putParam("os_version", platformVersion);
        request.setCachePolicy(new CachePolicy().setMaxAge(300));

        client.execute(request, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpRequest request, HttpResponse response) {
                // A GeckoException thrown while parsing becomes onFailure, which
                // CachingPlacementSource answers with the cached response.
                try {
                    AdResponse<StandardAdPlacement> placement = parser.loadConfig(response);
                    listener.onSuccess(placement);
                } catch (GeckoException e) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onFailure(HttpRequest request, GeckoException e) {
                listener.onFailure(e);
            }
        });
    }
}
