package com.zalvarex.ads.rotation.provider;

import android.app.Activity;
import android.view.View;

import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.billing.flow.FlowLifecycle;

/**
 * A variant of an Ad that can be displayed
 */
public interface AdProvider extends FlowLifecycle {

    StandardAdPlacement getAdUnit();

    /**
     * In BaseAdProvider, events reach this listener on the main thread.
     */
    void setListener(AdEventListener listener);

    /**
     * Starts loading this ad
     */
    void start(Activity context);

    /**
     * @return The View that represents this Ad
     */
    View getView();

    /**
     * BaseAdProvider returns true.
     */
    boolean supportsRefresh();

    /**
     * MoPubBannerAd uses this flag to choose test mode.
     */
    void setTestMode(boolean testMode);
}
