package com.zalvarex.ohmygif.executor;

import com.zalvarex.tasks.TaskPoster;

/**
 * Adapts the TaskPoster interface to the shared TaskExecutor pool.
 */
public class ExecutorBridge implements TaskPoster {

    @Override
    public void post(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }
}
