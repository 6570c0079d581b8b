/*
 * Keeps one int in a process-wide singleton created when the class loads. The value starts at 0
 * until setValue is called.
 */
package com.zalvarex.ads.mopub;

public class ValueHolder {
    private static final ValueHolder instance = new ValueHolder();

    private int value;

    public static ValueHolder getInstance() {
        return instance;
    }

    public void setValue(int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
