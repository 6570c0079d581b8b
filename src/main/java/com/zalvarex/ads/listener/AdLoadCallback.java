/*
 * Reports a load outcome as either a GeckoException or a RandomAdUnitRotation.
 */
package com.zalvarex.ads.listener;

import com.zalvarex.ads.rotation.provider.RandomAdUnitRotation;
import com.zalvarex.common.error.GeckoException;

public interface AdLoadCallback {
    void onFailure(GeckoException error);

    void onSuccess(RandomAdUnitRotation adUnitRotation);
}
