/*
 * Holds Audience Network placement settings: it passes the fixed value 5 with priority and weight
 * to the base placement, and uses the unit id as its key suffix.
 */
package com.zalvarex.f.f.facebook;

import com.zalvarex.placement.model.StandardAdPlacement;

public class FacebookConfig extends StandardAdPlacement {
    private final String unitId;

    public FacebookConfig(int priority, int weight, String unitId) {
        super(5, priority, weight);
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
