/*
 * Contract for loading a placement's ad response remotely and reporting the result through an
 * AdLoadListener.
 */
package com.zalvarex.placement.remote;

import com.zalvarex.ads.listener.AdLoadListener;

public interface PlacementFetcher {
    void fetch(String appId, String placementId, int appVersion, int platformVersion, AdLoadListener listener);
}
