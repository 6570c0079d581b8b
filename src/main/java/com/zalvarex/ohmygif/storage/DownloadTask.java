/*
 * Pairs a download action with its ordering number and, optionally, the GifItem and latch it
 * serves. The queue orders tasks through getPriority, and run only delegates to the wrapped
 * action, so the wrapper adds nothing to what the download does.
 */
package com.zalvarex.ohmygif.storage;

import com.zalvarex.ohmygif.GifItem;

import java.util.concurrent.CountDownLatch;

/**
 * Queue item of the MediaCache download executor. PriorityComparator runs lower priority numbers
 * first. The item and latch, when given, let cancelAll release a download that never ran.
 */
public class DownloadTask implements Runnable {
    private final Runnable action;
    private final int priority;
    private final GifItem item;
    private final CountDownLatch latch;

    /**
     * Item and latch stay null here, so such a task carries nothing for cancelAll to release.
     */
    public DownloadTask(Runnable action, int priority) {
        this(action, priority, null, null);
    }

    public DownloadTask(Runnable action, int priority, GifItem item, CountDownLatch latch) {
        this.action = action;
        this.priority = priority;
        this.item = item;
        this.latch = latch;
    }

    public int getPriority() {
        return priority;
    }

    public GifItem getItem() {
        return item;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    @Override
    public void run() {
        action.run();
    }
}
