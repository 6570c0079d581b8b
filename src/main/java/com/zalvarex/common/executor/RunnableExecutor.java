package com.zalvarex.common.executor;

public interface RunnableExecutor {

    /**
     * Implementations decide the thread and timing on which the runnable runs.
     */
    public void post(Runnable runnable);

}
