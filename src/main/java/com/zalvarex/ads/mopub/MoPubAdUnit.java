/*
 * Describes a MoPub placement that carries two ad unit ids, a small one and a large one, under the
 * fixed ad type 4.
 */
package com.zalvarex.ads.mopub;

import com.zalvarex.placement.model.StandardAdPlacement;

public class MoPubAdUnit extends StandardAdPlacement {

    private final String smallAdUnitId;
    private final String largeAdUnitId;


    public MoPubAdUnit(int priority, int weight, String smallAdUnitId, String largeAdUnitId) {
        // AD_TYPE is a static constant, so it already holds its value here even though it is
        // declared further down.
        super(AD_TYPE, priority, weight);
        this.smallAdUnitId = smallAdUnitId;
        this.largeAdUnitId = largeAdUnitId;
    }

    private static final int AD_TYPE = 4;

    @Override
    protected String getKeySuffix() {
        // The key suffix is the small id followed directly by the large id.
        return smallAdUnitId + largeAdUnitId;
    }

    public String getSmallAdUnitId() {
        return smallAdUnitId;
    }

    public String getLargeAdUnitId() {
        return largeAdUnitId;
    }

}
