/*
 * Holds AdMob placement settings: it passes the fixed value 1 with priority and weight to the base
 * placement, and uses the unit id as its key suffix.
 */
package com.zalvarex.f.f.admob;

import com.zalvarex.placement.model.StandardAdPlacement;

public class AdMobConfig extends StandardAdPlacement {
    private final String unitId;

    public AdMobConfig(int priority, int weight, String unitId) {
        super(1, priority, weight);
        this.unitId = unitId;
    }

    @Override
    protected String getKeySuffix() {
        return unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
