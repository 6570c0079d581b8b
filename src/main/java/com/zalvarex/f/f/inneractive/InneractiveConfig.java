/*
 * Holds Inneractive placement settings: it passes the fixed value 10 with priority and weight to
 * the base placement, and uses the unit id both as its key suffix and as the app id.
 */
package com.zalvarex.f.f.inneractive;

import com.zalvarex.placement.model.StandardAdPlacement;

public class InneractiveConfig extends StandardAdPlacement {
    private final String unitId;

    public InneractiveConfig(int priority, int weight, String unitId) {
        super(10, priority, weight);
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
