/*
 * Animates pages of a ViewPager as they scroll. A page more than one page-width off centre is
 * hidden. A page within one width shrinks toward 0.85 scale, fades toward 0.5 alpha and slides
 * sideways to close part of the gap that shrinking leaves.
 */
package com.zalvarex.ohmygif.ui.mainmenu;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static float MIN_SCALE = 0.85f;
    private static float MIN_ALPHA = 0.5f;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Position is the page's offset from the centre in page widths: 0 is the current page, -1
        // is one page to the left and 1 is one page to the right.
        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0);

        } else if (position <= 1) { // [-1,1]

            // Scale falls linearly with distance but is clamped at MIN_SCALE. For example,
            // position -0.1 gives 0.9, and position 0.5 gives 0.5, which is clamped to 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // A left page moves right and a right page moves left, each by its horizontal shrink
            // margin less half its vertical margin.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            view.setAlpha(0);
        }
    }
}
