/*
 * Declares a single operation that requests an ad for a placement identifier and reports the
 * outcome through the given listener.
 */
package com.zalvarex.f.e.b.ads;

import com.zalvarex.ads.listener.AdLoadListener;

public interface AdRequester
{
    void requestAd(String placementIdentifier, AdLoadListener adLoadListener);
}
