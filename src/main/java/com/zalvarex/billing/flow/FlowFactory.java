package com.zalvarex.billing.flow;

import com.zalvarex.ads.rotation.provider.AdEventListener;
import com.zalvarex.ads.rotation.provider.AdProvider;
import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Contract for turning a placement into an AdProvider; implementations may return null when no
 * provider fits.
 */
public interface FlowFactory {
    AdProvider create(StandardAdPlacement adPlacement, AdEventListener listener);
}
