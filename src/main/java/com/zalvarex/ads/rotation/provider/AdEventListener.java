/*
 * Receives per-placement ad events. BaseAdProvider reports loaded, failed and clicked on the main
 * thread, and onAdClosed is left to other callers.
 */
package com.zalvarex.ads.rotation.provider;

import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Internal status of an Ad
 */
public interface AdEventListener {
    void onAdClicked(StandardAdPlacement adPlacement);

    void onAdFailed(StandardAdPlacement adPlacement, AdErrorCode errorCode);

    void onAdClosed(StandardAdPlacement adPlacement);

    void onAdLoaded(StandardAdPlacement adPlacement);
}
