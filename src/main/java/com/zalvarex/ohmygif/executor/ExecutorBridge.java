package com.zalvarex.ohmygif.executor;

import com.zalvarex.executor.PrimaryExecutor;

/**
 * Adapts the PrimaryExecutor interface to the shared TaskExecutor pool.
 */
public class ExecutorBridge implements PrimaryExecutor {

    @Override
    public void post(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }
}
