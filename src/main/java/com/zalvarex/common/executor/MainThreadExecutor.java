package com.zalvarex.common.executor;

import android.os.Handler;
import android.os.Looper;

import com.zalvarex.executor.SecondaryExecutor;

public class MainThreadExecutor implements SecondaryExecutor {

    private final static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Queues the task on the main looper, so it runs later and never inline, even when called from
     * the main thread.
     */
    @Override
    public void post(Runnable task) {
        handler.post(task);
    }
}
