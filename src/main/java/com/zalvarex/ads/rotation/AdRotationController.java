package com.zalvarex.ads.rotation;

import com.zalvarex.ads.listener.AdLoadCallback;
import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.placement.task.PlacementLoadTask;
import com.zalvarex.billing.flow.FlowLifecycle;
import com.zalvarex.ads.rotation.listener.AdDisplay;
import com.zalvarex.ads.rotation.listener.AdLoadListener;
import com.zalvarex.ads.rotation.listener.AdLoadingController;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.AdProvider;
import com.zalvarex.ads.rotation.provider.RandomAdUnitRotation;
import com.zalvarex.ads.rotation.provider.RefreshTimer;
import com.zalvarex.common.error.GeckoException;

/**
 * Handles refresh of Ads
 */
public class AdRotationController implements FlowLifecycle {

    private final AdDisplay displayer;
    private final AdLoadListener loader;
    private final PlacementLoadTask placementLoader;
    private final AdLoadingController requestTracker;
    private final RefreshTimer refreshTimer;
    private final String placement;

    /**
     * True at the start of a cycle. It is reset after each cycle ends, whether by a load, by no
     * fill or by a failed placement load.
     */
    private boolean firstRequest = true;
    private RandomAdUnitRotation adUnitQueue;
    /**
     * Set by onDestroy; placement results and ticks that arrive later request nothing.
     */
    private boolean destroyed;

    private AdLoadCallback queueListener = new AdLoadCallback() {
        @Override
        public void onSuccess(RandomAdUnitRotation result) {
            // Store the new queue, then request straight away, because requestAd sent us here.
            adUnitQueue = result;
            requestAd();
        }

        @Override
        public void onFailure(GeckoException exception) {
            // The cycle starts over on the next refresh.
            firstRequest = true;
            scheduleNextRefresh();
        }
    };

    private AdLoadListener.Callback adLoadCallback = new AdLoadListener.Callback() {
        @Override
        public void onAdLoaded(StandardAdPlacement adPlacement, AdProvider adProvider) {
            AdRotationController.this.onAdLoaded(adPlacement, adProvider);
        }

        @Override
        public void onAdFailed(StandardAdPlacement adPlacement, AdErrorCode errorCode) {
            AdRotationController.this.onAdFailed(adPlacement, errorCode);
        }
    };

    private RefreshTimer.TickListener timerListener = new RefreshTimer.TickListener() {
        @Override
        public void onTick() {
            requestAd();
        }
    };

    public AdRotationController(AdDisplay displayer, AdLoadListener loader,
                                PlacementLoadTask placementLoader, AdLoadingController requestTracker,
                                RefreshTimer refreshTimer, String placement) {
        this.displayer = displayer;
        this.loader = loader;
        this.placementLoader = placementLoader;
        this.requestTracker = requestTracker;
        this.refreshTimer = refreshTimer;
        this.placement = placement;

        refreshTimer.setListener(timerListener);
    }

    public void start() {
        // On the first start no tick has happened yet, so RefreshTimer fires at once.
        scheduleNextRefresh();
    }

    /**
     * Schedules the next refresh based on the last available placement and when it was refreshed, trying to adjust the delta
     */
    private void scheduleNextRefresh() {
        refreshTimer.resumeWithDelay(computeRefreshDelay());
    }

    private long computeRefreshDelay() {
        long delay = DEFAULT_REFRESH_DELAY;
        if (adUnitQueue != null) {
            // The placement refresh time is the delay in ms, with a floor of 30 s. For example,
            // a refresh time of 10000 gives 30000.
            delay = Math.max(adUnitQueue.getSource().getRefreshTime(), MIN_REFRESH_DELAY);
        }
        return delay;
    }

    void requestAd() {
        if (destroyed) {
            return;
        }
        // A missing or expired placement is reloaded first. queueListener then calls requestAd
        // again.
        if (adUnitQueue == null || adUnitQueue.getSource().isExpired()) {
            // Load the placement first
            placementLoader.execute(placement, queueListener);
        } else {
            // Hiding and onRequestSent happen once per cycle, not for each fallback unit.
            if (firstRequest) {
                markRequestStarted();
            }
            StandardAdPlacement nextAdUnit = adUnitQueue.next();
            if (nextAdUnit != null) {
                // The unit is reported to the tracker just before it is requested.
                requestTracker.onAdClosed(nextAdUnit);
                loader.requestAd(nextAdUnit, adLoadCallback);
            } else {
                // An empty queue ends the cycle.
                onNoAdAvailable();
            }
        }

    }

    private void markRequestStarted() {
        hideCurrentAd();
        requestTracker.onRequestSent();
        firstRequest = false;
    }

    private void hideCurrentAd() {
        // Only a placement that animates swapping hides the current ad.
        boolean transitionOut = adUnitQueue != null && adUnitQueue.getSource().isAnimateSwapping();
        if (transitionOut) {
            displayer.setVisible(false);
        }
    }

    private void onAdLoaded(StandardAdPlacement loadedPlacement, AdProvider loadedProvider) {
        requestTracker.onAdLoaded(loadedPlacement);

        // The display is made visible before the new provider is shown.
        displayer.setVisible(true);
        displayer.display(loadedProvider);
        scheduleRefreshCycle();
    }

    private void onAdFailed(StandardAdPlacement failedPlacement, AdErrorCode errorCode) {
        requestTracker.onAdFailed(failedPlacement, errorCode);
        // After a failure the next unit is tried at once, with no delay.
        requestAd();
    }

    private void onNoAdAvailable() {
        displayer.setVisible(true);
        requestTracker.onNoFill();
        // Ok, everything failed for this cycle
        // Reload the placement and restart everything
        scheduleRefreshCycle();
    }

    /**
     * Both callers run only after a queue exists, so adUnitQueue is not null here. Refresh refills
     * the queue for the next cycle.
     */
    private void scheduleRefreshCycle() {
        firstRequest = true;
        adUnitQueue.refresh();
        scheduleNextRefresh();
    }

    // Lifecycle
    @Override
    public void onResume() {
        displayer.onResume();
        loader.onResume();
    }

    @Override
    public void onPause() {
        displayer.onPause();
        loader.onPause();
    }

    @Override
    public void onStart() {
        displayer.onStart();
        loader.onStart();
        // Only a timer paused by onStop is rescheduled. The remaining delay counts time already
        // passed since the last tick.
        if (this.refreshTimer.isPaused()) {
            scheduleNextRefresh();
        }
    }

    @Override
    public void onStop() {
        displayer.onStop();
        loader.onStop();
        // No ticks fire while the flow is stopped.
        this.refreshTimer.pause();

    }

    @Override
    public void onRestart() {
        displayer.onRestart();
        loader.onRestart();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        this.refreshTimer.pause();
        displayer.onDestroy();
        loader.onDestroy();
    }

    private static final long DEFAULT_REFRESH_DELAY = 60000L;
    private static final long MIN_REFRESH_DELAY = 30000L;
}
