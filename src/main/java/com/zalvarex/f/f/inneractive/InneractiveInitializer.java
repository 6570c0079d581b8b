/*
 * Sets up the Inneractive SDK's global configuration once per process, using the application
 * context and the app id from the first call. Later calls do nothing, whatever app id they pass.
 */
package com.zalvarex.f.f.inneractive;

import android.content.Context;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveGlobalConfig;

public class InneractiveInitializer {
    private static boolean initialized = false;

    public static void initialize(Context context, String appId) {
        if(!initialized) {
            InneractiveGlobalConfig globalConfig = new InneractiveGlobalConfig();
            globalConfig.setAppId(appId);
            // The application context is passed rather than the caller's activity, so the SDK does
            // not keep that activity alive.
            InneractiveAdManager.initialize(context.getApplicationContext(), globalConfig);
            initialized = true;
        }
    }
}
