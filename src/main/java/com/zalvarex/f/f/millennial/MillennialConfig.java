package com.zalvarex.f.f.millennial;

import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Placement config for a Millennial banner. The unit id is the apid and the key suffix.
 */
public class MillennialConfig extends StandardAdPlacement {
    private final String unitId;

    public MillennialConfig(int withScreenMode, int withWidth, String unitId) {
        super(9, withScreenMode, withWidth);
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
