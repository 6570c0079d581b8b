package com.ralledor.ohmygif;

import java.util.Arrays;
import java.util.Map;

/**
 * The app as the tests run it. At the end of each test, before Robolectric resets the shared
 * state, it lets the work that the test left running end: a preference commit cut off by that
 * reset would wait forever, and the next test's application would meet the rest of it.
 */
public class TestApp extends App {

    @Override
    public void onTerminate() {
        long end = System.currentTimeMillis() + 10000;
        while (appCodeRunning() && System.currentTimeMillis() < end) {
            AppRun.sleep(20);
        }
        super.onTerminate();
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
