package com.zalvarex.ads.rotation.provider;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Tick times after a delay.
 * If a delay is scheduled that is short enough, the tick will happen synchronously.
 */
public class RefreshTimer {

    private TickListener listener;
    private long lastTickTime;
    private boolean paused;

    public interface TickListener {
        void onTick();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses elapsedRealtime, so time spent in deep sleep counts toward the next delay.
            lastTickTime = now();
            if (listener != null) {
                listener.onTick();
            }
        }
    };

    private final Handler handler;

    public RefreshTimer(Handler handler) {
        this.handler = handler;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void resumeWithDelay(long refreshDelay) {
        // Subtract the time since the last tick. With a 60000 delay and a tick 45000 ms ago, the
        // tick fires in 15000. A timer that never ticked fires at once.
        refreshDelay = Math.max(0, (lastTickTime <= 0) ? 0 : refreshDelay - (now() - lastTickTime));
        scheduleDelay(refreshDelay);
    }

    public void scheduleDelay(long refreshDelay) {
        // Cancel first so at most one tick is ever pending.
        cancelPending();
        paused = false;
        // Below 500 ms the tick runs synchronously, on the caller's thread and inside this call.
        if (refreshDelay < 500) {
            // Don't bother scheduling, immediate callback
            lastTickTime = now();
            tickRunnable.run();
        } else {
            handler.postDelayed(tickRunnable, refreshDelay);
        }
    }


    /**
     * Cancels any pending tick and marks the timer as paused
     */
    public void pause() {
        paused = true;
        this.cancelPending();
    }

    public boolean isPaused() {
        return paused;
    }

    private void cancelPending() {
        handler.removeCallbacks(tickRunnable);
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }
}
