/*
 * On each run, at most once every 8 minutes of elapsed realtime, asks the account service whether
 * a user is logged in, and records the time only when one is. The static running flag makes
 * overlapping runs return at once.
 */
package com.zalvarex.ohmygif.storage;

import android.content.Context;
import android.os.SystemClock;

import com.zalvarex.ohmygif.account.AccountService;

public class PeriodicSync implements Runnable {

    private final Context appContext;
    private static volatile long lastCheckTime;
    private static volatile boolean running;

    public PeriodicSync(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    @Override
    public void run() {
        synchronized (getClass()) {
            if (running)
                return;
            running = true;
        }

        // 8 * 60000 ms is 480000 ms. A logged-out check leaves lastCheckTime unchanged, so the
        // next run checks again.
        if (lastCheckTime == 0 || now() - lastCheckTime > 8 * 60000) {
            if (AccountService.AccountServiceProvider.getInstance(appContext).isLoggedIn()) {
                lastCheckTime = now();
            }
        }
        running = false;
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }
}
