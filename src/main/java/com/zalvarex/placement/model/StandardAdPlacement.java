package com.zalvarex.placement.model;

/**
 * Passes type, priority and weight straight to AdPlacement. Subclasses still provide getKeySuffix.
 */
public abstract class StandardAdPlacement extends AdPlacement {

    protected StandardAdPlacement(int type, int priority, int weight) {
        super(type, priority, weight);
    }
}
