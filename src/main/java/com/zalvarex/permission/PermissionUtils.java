package com.zalvarex.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasPermission(Context context, String permissionName){
        return hasPackagePermission(context, context.getPackageName(), permissionName);
    }

    public static boolean hasPackagePermission(Context context, String packageName, String permission) {
        return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }
}
