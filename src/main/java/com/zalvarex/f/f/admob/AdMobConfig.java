package com.zalvarex.f.f.admob;

import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Placement config for an AdMob banner. The unit id is used both as the key suffix and as the ad
 * unit.
 */
public class AdMobConfig extends StandardAdPlacement {
    private final String unitId;

    public AdMobConfig(int withScreenMode, int withWidth, String unitId) {
        super(1, withScreenMode, withWidth);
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
