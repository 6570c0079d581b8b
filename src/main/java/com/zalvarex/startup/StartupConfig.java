/*
 * A static setter: each init call overwrites the one class-wide mode value.
 */
package com.zalvarex.startup;

/**
 * Holds the startup mode chosen by the splash screen.
 */
public class StartupConfig {

    private static int mode;

    public static void init(int value) {
        mode = value;
    }
}
