package com.zalvarex.common.callback;

public interface Callback {
    /**
     * Receives a result of any type; the interface fixes none.
     */
    public void accept(Object result);
}
