package com.zalvarex.ads.tappx;

import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * Represents an Ad retrieved from the Tappx Ad Network
 * <p/>
 */
public class SingleAdUnit extends StandardAdPlacement {
    private String adUnitId;

    @Override
    protected String getKeySuffix() {
        return adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Protected, so only subclasses and this package can create units.
     */
    protected SingleAdUnit() {
        super(0, 0, 0);
    }

}
