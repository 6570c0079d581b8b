package com.zalvarex.common.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * The installed package's versionCode, or 1 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        int code = 1;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }
}
