/*
 * Holds a placement list together with display settings: refresh time, animated swapping and a
 * selection strategy that defaults to RANDOM. It also carries an optional absolute expiry time.
 * The list is created empty and filled through getItems.
 */
package com.zalvarex.placement.model;

import java.util.ArrayList;
import java.util.List;

public class AdResponse<E extends AdPlacement> {

    private final List<E> items;
    private SelectionStrategy strategy = SelectionStrategy.RANDOM;
    private int refreshTime;
    private boolean animateSwapping;
    /**
     * Zero means no expiry was set, and isExpired stays false in that case.
     */
    private long expiryMillis;

    public AdResponse() {
        items = new ArrayList<E>();
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public boolean isAnimateSwapping() {
        return animateSwapping;
    }

    public void setAnimateSwapping(boolean animateSwapping) {
        this.animateSwapping = animateSwapping;
    }

    public SelectionStrategy getStrategy() {
        return strategy;
    }

    /**
     * Returns the live list rather than a copy, so callers add and remove placements through it.
     */
    public List<E> getItems() {
        return items;
    }

    public void setExpiry(long durationMillis) {
        // The value is an absolute time: setExpiry(60000) at time 1000 stores 61000.
        expiryMillis = System.currentTimeMillis() + durationMillis;
    }

    public boolean isExpired() {
        return expiryMillis > 0 && expiryMillis < System.currentTimeMillis();
    }
}
