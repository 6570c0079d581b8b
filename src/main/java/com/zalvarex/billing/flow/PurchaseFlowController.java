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

    AdProvider flow;
    Callback flowCallback;

    private final AdEventListener listener = new AdEventListener() {

        @Override public void onAdLoaded(StandardAdPlacement adPlacement) {
            if (isCurrent(adPlacement)) {
                AdProvider loaded = flow;
                Callback callback = flowCallback;
                flow.setListener(null); // prevents double call
                flow = null;
                flowCallback = null;
                callback.onAdLoaded(adPlacement, loaded);
            }
        }

        @Override public void onAdFailed(StandardAdPlacement adPlacement, AdErrorCode error) {
            if (isCurrent(adPlacement)) {
                Callback callback = flowCallback;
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
        release();
        AdProvider flow = factory.create(adPlacement, listener);
        if (flow == null) {
            callback.onAdFailed(adPlacement, AdErrorCode.DEVELOPER_ERROR);
        } else {
            this.flow = flow;
            this.flowCallback = callback;
            flow.setListener(listener);
            flow.start(activity);
        }
    }

    @Override public void onResume() {
        if (flow != null) {
            flow.onResume();
        }
    }

    @Override public void onPause() {
        if (flow != null) {
            flow.onPause();
        }
    }

    @Override public void onStart() {
        if (flow != null) {
            flow.onStart();
        }
    }

    @Override public void onStop() {
        if (flow != null) {
            flow.onStop();
        }
    }

    @Override public void onRestart() {
        if (flow != null) {
            flow.onRestart();
        }
    }

    @Override public void onDestroy() {
        release();
    }

    void release() {
        if (flow != null) {
            flow.setListener(null);
            flow.onDestroy();
            flow = null;
            flowCallback = null;
        }
    }

    private boolean isCurrent(StandardAdPlacement adPlacement) {
        return flow != null && adPlacement.equals(flow.getAdUnit());
    }
}
