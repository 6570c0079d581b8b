package com.zalvarex.common.task;

/**
 * Marker interface adding nothing beyond Runnable.
 */
public interface Task extends Runnable {
}
