/*
 * Loads one ad at a time for an Activity. requestAd asks the FlowFactory for a provider, starts
 * it, and waits for the shared listener to report success or failure to the caller's Callback.
 * Lifecycle calls are forwarded to the pending provider, and events from any provider other than
 * the current one are ignored.
 */
package com.zalvarex.billing.flow;

import android.app.Activity;

import com.zalvarex.ads.rotation.listener.AdLoadListener;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.AdEventListener;
import com.zalvarex.ads.rotation.provider.AdProvider;
import com.zalvarex.placement.model.StandardAdPlacement;

public class PurchaseFlowController implements AdLoadListener {

    private final Activity activity;
    private final FlowFactory factory;

    AdProvider provider;
    Callback providerCallback;

    /**
     * Shared by every provider this controller creates; isCurrent filters out late events from
     * providers already replaced or released.
     */
    private final AdEventListener listener = new AdEventListener() {

        @Override public void onAdLoaded(StandardAdPlacement adPlacement) {
            if (isCurrent(adPlacement)) {
                // On success the provider is detached but not destroyed, so ownership passes to
                // the callback along with the loaded provider.
                AdProvider loaded = provider;
                Callback callback = providerCallback;
                provider.setListener(null); // prevents double call
                provider = null;
                providerCallback = null;
                callback.onAdLoaded(adPlacement, loaded);
            }
        }

        @Override public void onAdFailed(StandardAdPlacement adPlacement, AdErrorCode error) {
            if (isCurrent(adPlacement)) {
                // The callback is captured first because release clears providerCallback and
                // destroys the failed provider.
                Callback callback = providerCallback;
                release();
                callback.onAdFailed(adPlacement, error);
            }
        }

        @Override public void onAdClicked(StandardAdPlacement adPlacement) {}
        @Override public void onAdClosed(StandardAdPlacement adPlacement) {}
    };

    public PurchaseFlowController(Activity activity, FlowFactory factory) {
        this.activity = activity;
        this.factory = factory;
    }

    @Override public void requestAd(StandardAdPlacement adPlacement, Callback callback) {
        // Only one request is pending at a time; a new request destroys the previous provider and
        // drops its callback unanswered.
        release();
        AdProvider provider = factory.create(adPlacement, listener);
        if (provider == null) {
            callback.onAdFailed(adPlacement, AdErrorCode.DEVELOPER_ERROR);
        } else {
            this.provider = provider;
            this.providerCallback = callback;
            provider.setListener(listener);
            provider.start(activity);
        }
    }

    @Override public void onResume() {
        if (provider != null) {
            provider.onResume();
        }
    }

    @Override public void onPause() {
        if (provider != null) {
            provider.onPause();
        }
    }

    @Override public void onStart() {
        if (provider != null) {
            provider.onStart();
        }
    }

    @Override public void onStop() {
        if (provider != null) {
            provider.onStop();
        }
    }

    @Override public void onRestart() {
        if (provider != null) {
            provider.onRestart();
        }
    }

    @Override public void onDestroy() {
        release();
    }

    void release() {
        if (provider != null) {
            provider.setListener(null);
            provider.onDestroy();
            provider = null;
            providerCallback = null;
        }
    }

    /**
     * True only while a provider is pending and the event's placement equals that provider's ad
     * unit.
     */
    private boolean isCurrent(StandardAdPlacement adPlacement) {
        return provider != null && adPlacement.equals(provider.getAdUnit());
    }
}
