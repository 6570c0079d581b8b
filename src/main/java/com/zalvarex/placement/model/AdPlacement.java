/*
 * Base for ad placements that holds type, priority and weight. Identity is a string key built from
 * "C_", the type and a subclass suffix. equals and hashCode both use that key, so placements act
 * as the same set or map entry whenever their keys match.
 */
package com.zalvarex.placement.model;

public abstract class AdPlacement {

    private final int adType;
    private final int priority;
    private final int weight;

    protected AdPlacement(int type, int priority, int weight) {
        this.adType = type;
        this.priority = priority;
        this.weight = weight;
    }

    /**
     * For type 3 and suffix "x" the key is "C_3_x". It is rebuilt on every call.
     */
    public String key() {
        return "C_" + adType + "_" + getKeySuffix();
    }

    /**
     * The suffix must stay the same for the object's lifetime, or equals and hashCode change while
     * the object sits in a set or map.
     */
    protected abstract String getKeySuffix();

    /**
     * Equality depends only on key, so priority and weight are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AdPlacement && key().equals(((AdPlacement) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    public int getAdType() {
        return adType;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }
}
