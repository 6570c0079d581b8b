// Stand-in for the Inneractive SDK's ad manager: keeps the global configuration locally.
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {

    private static InneractiveGlobalConfig config;

    public static void initialize(Context context, InneractiveGlobalConfig globalConfig) {
        config = globalConfig;
    }
}
