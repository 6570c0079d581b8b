package com.zalvarex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvarex.permission.PermissionUtils;

public class NetworkUtils {

    /**
     * Requires permission permission.ACCESS_NETWORK_STATE. If you don't have it this method will return true.
     */
    public static boolean isOnline(Context context) {
        boolean result = true;
        if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            result = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return result;
    }

    /**
     * Requires permission permission.ACCESS_NETWORK_STATE. If you don't have it this method will return true.
     */
    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Requires permission permission.ACCESS_NETWORK_STATE. If you don't have it this method will return true.
     */
    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        boolean result = true;
        if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo network = cm.getNetworkInfo(type);
            result = network != null && network.isConnected();
        }
        return result;
    }
}
