// Stand-in for the Flurry analytics SDK: keeps the key and reports nothing anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private static String apiKey;

    public static void init(Context context, String key) {
        apiKey = key;
    }
}
