/*
 * Fetches a placement's ad response from the remote fetcher and uses the cache's response instead
 * when the remote answer has no items or the request fails. requestAd passes the app id, the app's
 * version code and the platform SDK level to the fetcher. Its inner listener chooses between the
 * remote and the cached response. The caller's listener only receives onSuccess from this class,
 * because a failure is also answered with the cached response.
 */
package com.zalvarex.placement.cache;

import android.content.Context;
import android.os.Build;

import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.common.error.GeckoException;
import com.zalvarex.ads.listener.AdLoadListener;
import com.zalvarex.placement.remote.PlacementFetcher;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.f.e.b.ads.AdRequester;
import com.zalvarex.placement.manager.PlacementCache;

public class CachingPlacementSource implements AdRequester {

    private final PlacementFetcher fetcher;
    private final String appId;
    private final Context context;
    private final int maxAge;
    private final PlacementCache cache;

    public CachingPlacementSource(PlacementFetcher fetcher, String appId, Context context, int maxAge, PlacementCache cache) {
        this.fetcher = fetcher;
        this.appId = appId;
        // Keeping the application context rather than the passed one means no activity is held for
        // the lifetime of this source.
        this.context = context.getApplicationContext();
        this.maxAge = maxAge;
        this.cache = cache;
    }

    @Override
    public void requestAd(final String placementId, final AdLoadListener listener) {
        // The inner listener is the only place where the caller's listener is called, so the
        // choice between remote and cached is made entirely in the fetcher's callback.
        fetcher.fetch(appId, placementId, AppHelper.getVersionCode(), Build.VERSION.SDK_INT, new AdLoadListener() {
            @Override
            public void onSuccess(AdResponse response) {
                // an empty remote response falls back to the locally provided placement
                if (response.getItems().isEmpty()) {
                    listener.onSuccess(cachedResponse(placementId));
                } else {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(GeckoException exception) {
                // a failed request is answered with the locally provided placement
                listener.onSuccess(cachedResponse(placementId));
            }
        });
    }

    /**
     * Asks the cache for the placement's response and gives it a fresh expiry before handing it
     * on. The cache must return a non-null response, since setExpiry is called on it directly.
     */
    private AdResponse cachedResponse(String placementId) {
        AdResponse<StandardAdPlacement> response = cache.lookup(placementId);
        // setExpiry changes the object the cache returned and measures from now, so a lookup at
        // time t gets expiry t + 60000 and isExpired turns true one minute after this call.
        response.setExpiry(60000L);
        return response;
    }
}
