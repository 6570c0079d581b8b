/*
 * Keeps a static handle to the running Application, initializes analytics and helper handlers at
 * startup, and registers itself for activity lifecycle callbacks. A count of started activities
 * covers the whole process. The count going from zero to one marks entry to the foreground;
 * falling back to zero marks entry to the background, which starts a sync through AppHelper. Every
 * started activity is also passed to ActivityWatcher.
 */
package com.ralledor.ohmygif;

import a.a.a.a.c;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.b.a.a_2;
import com.flurry.android.FlurryAgent;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.lifecycle.ActivityWatcher;

public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate. Until then getInstance returns null and getAppContext throws a
     * NullPointerException.
     */
    private static App instance;

    // Number of activities currently started, used to detect foreground/background changes
    private static int startedActivities;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so any of them that reach for getAppContext
        // already find this instance.
        instance = this;

        FlurryAgent.init(this, "FLURRY_API_KEY");
        c.a(this, new a_2());
        AppHelper.initHandler();
        registerActivityLifecycleCallbacks(this);
    }

    public void onEnterBackground() {
        AppHelper.startSync();
    }

    public void onEnterForeground() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the step from 0 to 1 counts as entering the foreground. Android starts the next
        // activity before it stops the previous one, so moving between screens never drops the
        // count to zero.
        if (startedActivities == 1) {
            onEnterForeground();
        }
        ActivityWatcher.onActivityStarted(activity);
    }

    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Zero means no activity is started any more, for example after the last visible one is
        // stopped when Home is pressed.
        if (startedActivities == 0) {
            onEnterBackground();
        }
    }

    public void onActivityDestroyed(Activity activity) {

    }
}
