// Stand-in for the Inneractive SDK's global configuration.
package com.inneractive.api.ads.sdk;

public class InneractiveGlobalConfig {

    private String appId;

    public InneractiveGlobalConfig() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
