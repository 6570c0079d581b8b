/*
 * Tracks the latest activity passed to onActivityStarted through one static weak reference.
 */
package com.zalvarex.ohmygif.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the most recently started activity without keeping it alive.
 */
public class ActivityWatcher {
    private static WeakReference<Activity> currentActivity;

    public static void onActivityStarted(Activity activity) {
        // Each call replaces the previous reference, and nothing here clears it when an activity
        // stops.
        currentActivity = new WeakReference<Activity>(activity);
    }
}
