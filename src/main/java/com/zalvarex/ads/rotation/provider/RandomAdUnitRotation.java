package com.zalvarex.ads.rotation.provider;

import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Shuffles the ad units to try first
 */
public class RandomAdUnitRotation extends AdUnitRotation<StandardAdPlacement> {
    /**
     * The order comes from AdUnitRotation: widest first, with a random tie-break among equal
     * widths.
     */
    public RandomAdUnitRotation(AdResponse<StandardAdPlacement> response) {
        super(response);
    }

}
