/*
 * Adapts the AdView it extends to linear parents. RelativeLayout params are swapped for
 * LinearLayout params with the same width and height and centered gravity, and all other params
 * pass through unchanged.
 */
package com.pelrano.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class CenteredAdView extends AdView {

//************************************************************
// CONSTRUCTORS
//************************************************************

    public CenteredAdView(Context context, String placementId, AdSize adSize) {
        super(context, placementId, adSize);
    }

//************************************************************
// OVERRIDE METHODS
//************************************************************

    /** {@inheritDoc} */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only the width and height are copied. Rules and margins in the RelativeLayout params are
        // dropped, and gravity CENTER centers the ad within a LinearLayout parent.
        if (params instanceof RelativeLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(params.width, params.height);
            linearParams.gravity = Gravity.CENTER;
            super.setLayoutParams(linearParams);
        } else {
            super.setLayoutParams(params);
        }
    }

}
