package com.pelrano.androidlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Custom implementation of ImageView used to stretch the image as this is done the view.
 */
public class StretchyImageView extends ImageView {

//************************************************************
// CONSTRUCTORS
//************************************************************

    public StretchyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

//************************************************************
// OVERRIDE METHODS
//************************************************************

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super class bakes the padding into it's measurement to we need to remove it
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no drawable the superclass measurement stands.
        if (getDrawable() != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int drawableWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();

            // A drawable with no intrinsic size reports a non-positive value. Clamping to 1 avoids
            // division by zero and treats that side as 1 pixel.
            drawableWidth = (drawableWidth <= 0) ? 1 : drawableWidth;
            drawableHeight = (drawableHeight <= 0) ? 1 : drawableHeight;

            // Width over height, so a 200x100 drawable gives 2.0.
            float ratio = (float)drawableWidth / (float)drawableHeight;

            // heightFlag is true when the width is not EXACTLY, and widthFlag when the height is
            // not. If both or neither are EXACTLY, the superclass size is kept.
            boolean heightFlag = (widthMode != MeasureSpec.EXACTLY);
            boolean widthFlag = (heightMode != MeasureSpec.EXACTLY);

            // Get padding
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            // Get dimensions measured (e.g. left & right padding already applied).
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Height is fixed and width is scaled from it. For example, height 110 with vertical
            // padding 10 and ratio 2.0 gives 200 plus left and right padding.
            if (heightFlag && !widthFlag) { // Constrain height
                int hPadding = paddingTop + paddingBottom;// Only vertical padding
                int availableHeight = height - hPadding;

                // Apply ratio to available height
                int optimalWidth = (int)(availableHeight * ratio);

                // Account for total horizontal padding and not only left & right.
                int finalWidth = optimalWidth + paddingLeft + paddingRight;

                setMeasuredDimension(finalWidth, height);
            }
            else if (widthFlag && !heightFlag) { // Constrain width
                int wPadding = paddingLeft + paddingRight; // Only horizontal padding
                int availableWidth = width - wPadding;

                // Apply ratio to available width
                int optimalHeight = (int)(availableWidth / ratio);

                // Account for total vertical padding and not only top & bottom.
                int finalHeight = optimalHeight + paddingTop + paddingBottom;

                setMeasuredDimension(width, finalHeight);
            }
        }
    }

}
