// Stand-in for the Google Mobile Ads SDK's banner size.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Fixed at 50 dp, unlike the Google SDK's smart banner, whose height follows the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeight() {
        return heightDp;
    }
}
