// Stand-in for the Amazon Mobile Ads SDK's global registration: keeps the settings locally.
package com.amazon.device.ads;

public class AdRegistration {

    private static boolean testing;
    private static boolean logging;
    private static String appKey;

    /**
     * Only stored here, unlike the Amazon SDK, where enabling testing serves test ads.
     */
    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    static String getAppKey() {
        return appKey;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
