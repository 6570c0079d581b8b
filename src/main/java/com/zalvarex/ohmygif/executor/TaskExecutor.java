/*
 * Runs background work on one shared thread pool. Its worker threads carry numbered names and
 * lower themselves to Android's background priority before running their first task.
 */
package com.zalvarex.ohmygif.executor;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static TaskExecutor instance = new TaskExecutor();

    private ExecutorService executorService;

    public TaskExecutor() {
        super();
        // Four core threads come first, then a queue of four. Once both are full, extra threads
        // are created without practical limit and end after 10 idle seconds. Example: ten long
        // tasks at once run four, queue four and start two more threads.
        executorService = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(4), new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        executorService.execute(r);
    }


    protected static final class PriorityThreadFactory implements ThreadFactory {

        private static int threadCount = 0;

        private final int priority;

        /**
         * Synchronized because the counter is static and shared by every factory, which keeps
         * thread names unique.
         */
        private static synchronized String nextThreadName() {
            return "GeckoWorker_" + (threadCount++);
        }

        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        public Thread newThread(Runnable r) {
            return new Thread(new PriorityRunnable(r, priority), nextThreadName());
        }

        private final class PriorityRunnable implements Runnable {
            private final Runnable task;
            private final int priority;

            public PriorityRunnable(Runnable task, int priority) {
                this.task = task;
                this.priority = priority;
            }

            public void run() {
                // Set here, on the new thread itself, because setThreadPriority changes the
                // priority of the calling thread.
                Process.setThreadPriority(priority);
                task.run();
            }
        }

    }


}
