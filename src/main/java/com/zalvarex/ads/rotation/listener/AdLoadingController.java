/*
 * Adds two cycle-level events, a request being sent and a no-fill result, to the per-placement ad
 * events.
 */
package com.zalvarex.ads.rotation.listener;

import com.zalvarex.ads.rotation.provider.AdEventListener;

public interface AdLoadingController extends AdEventListener {

    void onNoFill();

    void onRequestSent();

}
