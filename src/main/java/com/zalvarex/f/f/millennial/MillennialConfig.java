/*
 * Holds Millennial placement settings: it passes the fixed value 9 with priority and weight to the
 * base placement, and uses the unit id as its key suffix.
 */
package com.zalvarex.f.f.millennial;

import com.zalvarex.placement.model.StandardAdPlacement;

public class MillennialConfig extends StandardAdPlacement {
    private final String unitId;

    public MillennialConfig(int priority, int weight, String unitId) {
        super(9, priority, weight);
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
