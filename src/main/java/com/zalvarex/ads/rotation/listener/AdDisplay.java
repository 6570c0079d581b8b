/*
 * Shows a loaded provider's ad and toggles its visibility, following the same lifecycle callbacks
 * as its owner.
 */
package com.zalvarex.ads.rotation.listener;

import com.zalvarex.billing.flow.FlowLifecycle;
import com.zalvarex.ads.rotation.provider.AdProvider;

/**
 * For displaying loaded ads
 */
public interface AdDisplay extends FlowLifecycle {

    void setVisible(boolean visible);

    void display(AdProvider adProvider);

    enum Direction {
        NONE, FROM_BOTTOM, FROM_LEFT
    }
}
