package com.ralledor.ohmygif;

import java.util.Arrays;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Lets the work that a test left running end before the next test's application is created: it
 * would otherwise write into that application's settings and storage.
 */
public class AppWorkListener extends RunListener {

    @Override
    public void testFinished(Description description) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (appCodeRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Whether a thread other than this one runs the app's code (idle pool threads aside). */
    private static boolean appCodeRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String frames = Arrays.toString(thread.getValue());
            if (thread.getKey() != Thread.currentThread() && !frames.contains("ThreadPoolExecutor.getTask")
                    && frames.matches("(?s).*\\bcom\\.(zalvarex|ralledor)\\..*")) {
                return true;
            }
        }
        return false;
    }
}
