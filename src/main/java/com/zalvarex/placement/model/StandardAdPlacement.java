package com.zalvarex.placement.model;

/**
 * Passes type and size straight to AdPlacement. Subclasses still provide getKeySuffix.
 */
public abstract class StandardAdPlacement extends AdPlacement {

    protected StandardAdPlacement(int type, int width, int height) {
        super(type, width, height);
    }
}
