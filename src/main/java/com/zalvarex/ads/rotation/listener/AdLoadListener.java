/*
 * Turns a placement into a loaded AdProvider. requestAd starts the load, and the outcome comes
 * back through the Callback.
 */
package com.zalvarex.ads.rotation.listener;

import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.billing.flow.FlowLifecycle;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.AdProvider;

/**
 * For loading AdProviders
 */
public interface AdLoadListener extends FlowLifecycle {

    void requestAd(StandardAdPlacement adPlacement, Callback callback);


    /**
     * Each outcome carries the placement it belongs to, so the caller can tell which request
     * answered.
     */
    interface Callback {
        void onAdLoaded(StandardAdPlacement adPlacement, AdProvider adProvider);

        void onAdFailed(StandardAdPlacement adPlacement, AdErrorCode errorCode);
    }
}
