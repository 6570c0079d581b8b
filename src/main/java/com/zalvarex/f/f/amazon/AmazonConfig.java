/*
 * Holds Amazon placement settings: it passes the fixed value 3 with priority and weight to the
 * base placement, and uses the unit id as its key suffix.
 */
package com.zalvarex.f.f.amazon;

import com.zalvarex.placement.model.StandardAdPlacement;

public class AmazonConfig extends StandardAdPlacement {
    private final String unitId;

    public AmazonConfig(int priority, int weight, String unitId) {
        super(3, priority, weight);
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
