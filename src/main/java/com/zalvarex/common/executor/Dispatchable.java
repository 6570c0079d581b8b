package com.zalvarex.common.executor;

/**
 * Empty marker interface; it declares no methods.
 */
public interface Dispatchable {
}
