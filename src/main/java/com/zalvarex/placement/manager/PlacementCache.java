/*
 * Supplies a locally held ad response for a placement id, used as the fallback for remote fetches.
 */
package com.zalvarex.placement.manager;

import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;

public interface PlacementCache {
    AdResponse<StandardAdPlacement> lookup(String placementId);
}
