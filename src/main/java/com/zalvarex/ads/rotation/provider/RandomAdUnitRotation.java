package com.zalvarex.ads.rotation.provider;

import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Shuffles the ad units to try first
 */
public class RandomAdUnitRotation extends AdUnitRotation<StandardAdPlacement> {
    /**
     * The order comes from AdUnitRotation: highest priority first, with a weighted random
     * tie-break among equal priorities.
     */
    public RandomAdUnitRotation(AdResponse<StandardAdPlacement> response) {
        super(response);
    }

}
