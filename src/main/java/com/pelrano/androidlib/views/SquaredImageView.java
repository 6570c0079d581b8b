package com.pelrano.androidlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that squares its content area when exactly one dimension is fixed by the parent.
 */
public class SquaredImageView extends ImageView {

//************************************************************
// CONSTRUCTORS
//************************************************************

    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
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
            // We only need to make sure that the width or height equals the other

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // heightFlag is true when the width is not EXACTLY, and widthFlag when the height is
            // not. If both or neither are EXACTLY, no branch runs.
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

            if (heightFlag && !widthFlag) { // Constrain height
                // Height is fixed and width follows it. For example, height 120 with top and
                // bottom padding 10 each leaves 100, and left and right padding 8 each give width
                // 116.
                float ratio = (float) 1.0;
                int hPadding = paddingTop + paddingBottom; // Only vertical padding
                int availableHeight = height - hPadding;

                // Apply ratio to available height
                int optimalWidth = (int) (availableHeight * ratio);

                // Account for total horizontal padding and not only left & right.
                int finalWidth = optimalWidth + paddingLeft + paddingRight;

                setMeasuredDimension(finalWidth, height);
            }
            else if (widthFlag && !heightFlag) { // Constrain width
                // Width is fixed and height follows it. For example, width 200 with horizontal
                // padding 20 gives content height 180 plus vertical padding.
                float ratio = (float) 1.0;
                int wPadding = paddingLeft + paddingRight; // Only horizontal padding
                int availableWidth = width - wPadding;

                // Apply ratio to available width
                int optimalHeight = (int) (availableWidth / ratio);

                // Account for total vertical padding and not only top & bottom.
                int finalHeight = optimalHeight + paddingTop + paddingBottom;

                setMeasuredDimension(width, finalHeight);
            }
        }
    }

}
