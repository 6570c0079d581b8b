package com.zalvarex.network;

import android.content.Context;

public class ConnectivityChecker {

    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isConnected() {
        return NetworkUtils.isOnline(context);
    }
}
