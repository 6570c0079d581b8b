/*
 * Replaces App in tests only to delay termination. onTerminate polls appThreads until no other
 * thread runs app code, or until 10 s pass, and then terminates as usual. appThreads also supplies
 * the thread list in AppRun.waitFor's timeout message.
 */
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
        // After 10 s it terminates anyway, so a stuck thread delays each test by at most that long
        // plus one 20 ms sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!appThreads().isEmpty() && System.currentTimeMillis() < end) {
            AppRun.sleep(20);
        }
        super.onTerminate();
    }

    /**
     * The threads other than this one that run the app's code (idle pool threads aside), each
     * with its top frame and the app's frame nearest it: empty when none does.
     */
    static String appThreads() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String frames = Arrays.toString(thread.getValue());
            // Threads parked in ThreadPoolExecutor.getTask are idle pool workers waiting for a
            // task, so they do not count.
            if (thread.getKey() != Thread.currentThread() && !frames.contains("ThreadPoolExecutor.getTask")) {
                for (StackTraceElement frame : thread.getValue()) {
                    // Frames are scanned from the top, so the first match is the app frame nearest
                    // the top; element 0 is the thread's current frame.
                    if (frame.getClassName().matches("com\\.(zalvarex|ralledor)\\..*")) {
                        out.append("; ").append(thread.getKey().getName()).append(" at ").append(thread.getValue()[0])
                                .append(" in ").append(frame);
                        break;
                    }
                }
            }
        }
        return out.toString();
    }
}
