// Stand-in for the Millennial Media SDK's entry point: nothing to set up; hands out one view id for the banner.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public class MMSDK {

    private static int defaultAdId;

    public static void initialize(Context context) {
    }

    public static synchronized int getDefaultAdId() {
        if (defaultAdId == 0) {
            defaultAdId = View.generateViewId();
        }
        return defaultAdId;
    }
}
