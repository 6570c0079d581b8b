/*
 * Configures PlacementManager for this app as a single shared instance. It answers the base
 * class's hooks: the placement endpoint, the HTTP client, the executor, the cache age and a
 * locally built placement response. The base class decides when each hook is called.
 */
package com.zalvarex.ohmygif.ads;

import android.content.Context;

import com.zalvarex.ads.mopub.MoPubAdUnit;
import com.zalvarex.common.http.HttpClient;
import com.zalvarex.executor.PrimaryExecutor;
import com.zalvarex.f.f.admob.AdMobConfig;
import com.zalvarex.ohmygif.executor.NetworkModule;
import com.zalvarex.placement.manager.PlacementManager;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;

/**
 * The app's placement manager. The placement server is the app server named by the system
 * property "ohmygif.server"; the local waterfall answers when it fails or returns no units.
 */
public class AdWaterfallConfig extends PlacementManager {

    private static final String DEFAULT_HOST = "https://ads.gifserver.example/";

    private static AdWaterfallConfig instance;

    /**
     * Synchronized, so concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized AdWaterfallConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdWaterfallConfig(context);
        }
        return instance;
    }

    private AdWaterfallConfig(Context context) {
        super(context);
    }

    /**
     * MoPub first (higher priority), then AdMob; ids are local names keyed by the placement.
     */
    @Override
    protected AdResponse<StandardAdPlacement> loadPlacement(String placementId) {
        AdResponse<StandardAdPlacement> response = new AdResponse<StandardAdPlacement>();
        // 60 * 1000 is 60000, passed unchanged as the refresh time.
        response.setRefreshTime(60 * 1000);
        // Unit ids are built by appending the placement id, so placement "feed" yields
        // ohmygif_banner_feed, ohmygif_tablet_feed and ohmygif_admob_feed. The numeric arguments
        // go to the unit constructors unchanged.
        response.getItems().add(new MoPubAdUnit(2, 1, "ohmygif_banner_" + placementId, "ohmygif_tablet_" + placementId));
        response.getItems().add(new AdMobConfig(1, 1, "ohmygif_admob_" + placementId));
        return response;
    }

    /**
     * Constant, not derived from the build or any setting; the same holds for isDebugMode.
     */
    @Override
    protected boolean isTestMode() {
        return false;
    }

    @Override
    protected int getMaxAge() {
        return 300;
    }

    @Override
    protected String getAppId() {
        return "ohmygif";
    }

    @Override
    protected HttpClient getClient() {
        // The client comes from NetworkModule, built with the application context, not an
        // activity.
        return NetworkModule.getDownloader(getAppContext());
    }

    @Override
    protected String getPath() {
        return "placement.php";
    }

    @Override
    protected String getHost() {
        // A system property named ohmygif.server overrides the host; when it is absent,
        // DEFAULT_HOST is used.
        return System.getProperty("ohmygif.server", DEFAULT_HOST);
    }

    @Override
    protected PrimaryExecutor getExecutor() {
        return NetworkModule.getExecutorBridge();
    }

    @Override
    protected boolean isDebugMode() {
        return false;
    }
}
