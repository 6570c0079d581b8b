/*
 * Reports a load outcome as either a GeckoException or an AdResponse.
 */
package com.zalvarex.ads.listener;

import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.common.error.GeckoException;

public interface AdLoadListener {
    void onFailure(GeckoException error);

    void onSuccess(AdResponse adResponse);
}
