/*
 * Abstract factory that assembles ad loading and display for a placement, leaving configuration
 * and the local fallback to subclasses. createPresenter builds an AdRotationController from a
 * display, a purchase flow controller, a refresh timer and a load chain. That chain is
 * PlacementLoadTask, then FetchTask, then CachingPlacementSource, then HttpPlacementFetcher, with
 * the cache forwarding to the abstract loadPlacement. Each createPresenter call builds a fresh
 * copy of the entire chain. createBanner makes a full-width banner container bound to this
 * manager. The loading callbacks are empty so that subclasses override only the ones they need.
 */
package com.zalvarex.placement.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalvarex.common.executor.MainThreadExecutor;
import com.zalvarex.common.http.HttpClient;
import com.zalvarex.placement.cache.CachingPlacementSource;
import com.zalvarex.ads.config.parser.AdConfigParser;
import com.zalvarex.placement.remote.HttpPlacementFetcher;
import com.zalvarex.placement.remote.PlacementFetcher;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.placement.task.FetchTask;
import com.zalvarex.placement.task.PlacementLoadTask;
import com.zalvarex.f.e.b.ads.AdRequester;
import com.zalvarex.ads.rotation.AdRotationController;
import com.zalvarex.ads.rotation.listener.AdDisplay;
import com.zalvarex.ads.rotation.listener.AdLoadListener;
import com.zalvarex.ads.rotation.listener.AdLoadingController;
import com.zalvarex.billing.flow.DefaultFlowFactory;
import com.zalvarex.billing.flow.FlowFactory;
import com.zalvarex.billing.flow.PurchaseFlowController;
import com.zalvarex.ads.rotation.provider.AdErrorCode;
import com.zalvarex.ads.rotation.provider.RefreshTimer;
import com.zalvarex.executor.PrimaryExecutor;
import com.zalvarex.executor.SecondaryExecutor;
import com.pelrano.ads.BannerContainer;

public abstract class PlacementManager implements AdLoadingController {

    private final Context appContext;
    /**
     * Bound to the main looper, so the refresh timer's posts run on the UI thread whichever thread
     * built this manager.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected PlacementManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Passes this manager as the controller, so the rotation controller's callbacks arrive at the
     * hooks below.
     */
    public AdRotationController createPresenter(Activity activity, AdDisplay displayer, String placementId) {
        return new AdRotationController(displayer, createAdLoader(activity), createLoadTask(), this,
                createRefreshTimer(), placementId);
    }

    private RefreshTimer createRefreshTimer() {
        return new RefreshTimer(mainHandler);
    }

    private AdLoadListener createAdLoader(Activity activity) {
        return new PurchaseFlowController(activity, createProviderFactory());
    }

    private FlowFactory createProviderFactory() {
        return new DefaultFlowFactory(isTestMode());
    }

    private PlacementLoadTask createLoadTask() {
        // createMainExecutor is called once here and again in createFetchTask, so each task gets its
        // own main-thread executor.
        return new PlacementLoadTask(getExecutor(), createMainExecutor(), createFetchTask());
    }

    /**
     * Protected, as are createSource, createCache, createFetcher, createParser and
     * createMainExecutor, so a subclass can replace any single stage of the chain while reusing
     * the rest.
     */
    protected FetchTask createFetchTask() {
        return new FetchTask(getExecutor(), createMainExecutor(), createSource());
    }

    protected AdRequester createSource() {
        // getMaxAge is read once here, when each source is built, so a later change in the
        // subclass affects only presenters created afterwards.
        return new CachingPlacementSource(createFetcher(), getAppId(), appContext, getMaxAge(), createCache());
    }

    protected PlacementCache createCache() {
        // The cache just forwards to loadPlacement, so the subclass's fallback runs only when the
        // remote response has no items or the request fails.
        return new PlacementCache() {
            @Override
            public AdResponse<StandardAdPlacement> lookup(String placementId) {
                return loadPlacement(placementId);
            }
        };
    }

    protected PlacementFetcher createFetcher() {
        return new HttpPlacementFetcher(getClient(), createParser(), getHost(), getPath());
    }

    protected AdConfigParser createParser() {
        return new AdConfigParser();
    }

    protected SecondaryExecutor createMainExecutor() {
        // Returns a new executor on every call, so the load task and the fetch task never share
        // one.
        return new MainThreadExecutor();
    }

    public BannerContainer createBanner(Activity activity, String placementId) {
        BannerContainer bannerContainer = new BannerContainer(activity, this, placementId);
        // Full width with height wrapped to content, so the banner fills its parent horizontally
        // only.
        bannerContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The debug flag is read when the banner is created and does not follow later changes.
        bannerContainer.setDebugMode(isDebugMode());
        return bannerContainer;
    }

    @Override
    public void onNoFill() {
    }

    @Override
    public void onRequestSent() {
    }

    @Override
    public void onAdClicked(StandardAdPlacement placement) {
    }

    @Override
    public void onAdClosed(StandardAdPlacement placement) {
    }

    @Override
    public void onAdLoaded(StandardAdPlacement placement) {
    }

    @Override
    public void onAdFailed(StandardAdPlacement placement, AdErrorCode error) {
    }

    /**
     * Must not return null, because CachingPlacementSource calls setExpiry on the result straight
     * away.
     */
    protected abstract AdResponse<StandardAdPlacement> loadPlacement(String placementId);

    protected abstract boolean isTestMode();

    protected abstract int getMaxAge();

    protected abstract String getAppId();

    protected abstract HttpClient getClient();

    protected abstract String getPath();

    protected abstract String getHost();

    protected abstract PrimaryExecutor getExecutor();

    protected abstract boolean isDebugMode();
}
