/*
 * Holds two shared thread pools, one for short tasks and one for long tasks, and runs every
 * submitted task at background thread priority. Each pool keeps a few core threads plus a small
 * bounded queue. When the queue is full, a new thread is started because the maximum is unbounded;
 * the extra threads end after 1 second idle in the short pool or 10 seconds in the long pool.
 * Example: 7 short tasks at once run 3, queue 3 and start a fourth thread for the last.
 */
package com.zalvarex.ohmygif;

import android.os.Process;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
{
    private static Executor shortPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS, new ArrayBlockingQueue(3));
    private static Executor longPool = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new ArrayBlockingQueue(2));

    public static void executeShort(final Runnable task)
    {
        shortPool.execute( new Runnable()
        {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
            }
        });
    }

    /**
     * Exposed so AsyncTask-style tasks can run on the same short pool, though those tasks keep
     * their own thread priority.
     */
    public static Executor getShortPool() {
        return shortPool;
    }

    public static void executeLong(final Runnable task)
    {
        longPool.execute(new Runnable()
        {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
            }
        });
    }
}
