package com.zalvarex.placement.model;

public abstract class AdPlacement {

    private final int adType;
    private final int width;
    private final int height;

    protected AdPlacement(int type, int width, int height) {
        this.adType = type;
        this.width = width;
        this.height = height;
    }

    /**
     * Example: type 3 with suffix "x" gives "C_3_x".
     */
    public String key() {
        return "C_" + adType + "_" + getKeySuffix();
    }

    protected abstract String getKeySuffix();

    /**
     * Equality depends only on key, so width and height are ignored.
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

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
