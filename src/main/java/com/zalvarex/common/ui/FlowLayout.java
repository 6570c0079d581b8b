/*
 * Lays out children in wrapping lines. By default it fills rows left to right and starts a new row
 * when the next child would overrun the content width; a non-zero orientation builds columns top
 * to bottom instead. onMeasure does all the work: it measures each child, computes its top-left
 * corner including padding and stores it in the child's LayoutParams. onLayout only places
 * children at those stored corners, so it depends on measurement running first. Per-child margins
 * in LayoutParams override the layout-wide spacing, and debugDraw overlays marks that show spacing
 * and forced line breaks.
 */
package com.zalvarex.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    /**
     * Per-child layout data. onMeasure writes x and y and onLayout reads them, while newLine
     * forces this child to start a new line.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Marks a margin as unset, so the layout's own spacing applies to that child.
         */
        private static int unsetValue = -1;

        private int horizontalMargin = unsetValue;
        private int verticalMargin = unsetValue;
        private int x;
        private int y;
        private boolean newLine = false;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public boolean hasHorizontalMargin() {
            return this.horizontalMargin != unsetValue;
        }

        public boolean hasVerticalMargin() {
            return this.verticalMargin != unsetValue;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return newLayoutParams(p);
    }

    /**
     * Gaps placed after each child along a line and between lines, used when a child sets no
     * margin of its own.
     */
    private int horizontalSpacing = 6;
    private int verticalSpacing = 6;
    // 0 = horizontal, anything else = vertical
    private int orientation = 0;
    private boolean debugDraw = false;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space left for content once padding is removed.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
                - getPaddingLeft();
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // mode and dimension belong to the axis along which a line grows: width for rows, height
        // for columns.
        int mode = orientation == 0 ? widthMode : heightMode;
        int dimension = orientation == 0 ? selfWidth : selfHeight;

        // Running state for the current line: its thickness across the line with and without
        // spacing, its length including trailing spacing, and the offset where it starts.
        // maxLineLength and totalThickness feed the final size.
        int lineThicknessWithSpacing = 0;
        int lineThickness = 0;
        int lineLengthWithSpacing = 0;
        int prevLinePosition = 0;
        int maxLineLength = 0;
        int totalThickness = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i += 1) {
            View child = getChildAt(i);
            // Gone children take no room and get no new position.
            if (child.getVisibility() == View.GONE)
                continue;

            // measure the child
            int childWidthSpec = MeasureSpec.makeMeasureSpec(selfWidth,
                    widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode);
            // An EXACTLY parent size reaches the children as AT_MOST, so each child may stay
            // smaller than the content area instead of being stretched to fill it.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(selfHeight,
                    heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode);
            child.measure(childWidthSpec, childHeightSpec);

            // get spacing
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int horizontalSpacing = horizontalSpacingFor(layoutParams);
            int verticalSpacing = verticalSpacingFor(layoutParams);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLength;
            int childThickness;
            int spacingLength;
            int spacingThickness;
            // Maps width and height onto length along the line and thickness across it, so one
            // algorithm serves both orientations.
            if (orientation == 0) {
                childLength = childWidth;
                childThickness = childHeight;
                spacingLength = horizontalSpacing;
                spacingThickness = verticalSpacing;
            } else {
                childLength = childHeight;
                childThickness = childWidth;
                spacingLength = verticalSpacing;
                spacingThickness = horizontalSpacing;
            }

            // lineLength is where this child would end, and lineLengthWithSpacing is where the
            // next child would start. For example, with rows, content width 100, spacing 6 and
            // children 40, 40 and 30 wide: the first child ends at 40, the second at 86, and the
            // third would end at 122, so it wraps.
            int lineLength = lineLengthWithSpacing + childLength;
            lineLengthWithSpacing = lineLength + spacingLength;

            // start a new line when requested or when the child does not fit
            boolean newLine = layoutParams.newLine || (mode != MeasureSpec.UNSPECIFIED
                    && lineLength > dimension);
            // When the size is UNSPECIFIED, lines break only where a child asks for it.
            if (newLine) {
                // The new line starts after the previous line plus its spacing, and the child
                // becomes its first element; in the example, the third child gets a line length of
                // 30 and starts at the beginning of the new row.
                prevLinePosition += lineThicknessWithSpacing;
                lineThickness = childThickness;
                lineThicknessWithSpacing = childThickness + spacingThickness;
                lineLengthWithSpacing = spacingLength + childLength;
                lineLength = childLength;
            }

            // A line is as thick as its thickest child. Spacing is counted per child because a
            // child's margin can change it.
            lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, spacingThickness + childThickness);
            lineThickness = Math.max(lineThickness, childThickness);

            // compute position of the child
            int x;
            int y;
            if (orientation == 0) {
                // Subtracting childLength gives the child's starting edge, e.g. 86 - 40 = 46 for
                // the second child above.
                x = getPaddingLeft() + lineLength - childLength;
                y = getPaddingTop() + prevLinePosition;
            } else {
                x = getPaddingLeft() + prevLinePosition;
                y = getPaddingTop() + lineLength - childHeight;
            }

            layoutParams.setPosition(x, y);
            maxLineLength = Math.max(maxLineLength, lineLength);
            // Overwritten for each child, so it ends as the last line's offset plus that line's
            // thickness, with no trailing spacing.
            totalThickness = prevLinePosition + lineThickness;
        }

        if (orientation == 0) {
            // resolveSize fits the wanted size to the parent's spec. It takes the spec size for
            // EXACTLY, the smaller of the two for AT_MOST, and the wanted size for UNSPECIFIED.
            int measuredWidth = resolveSize(maxLineLength + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            int measuredHeight = resolveSize(totalThickness + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            int measuredWidth = resolveSize(totalThickness + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            int measuredHeight = resolveSize(maxLineLength + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * When a child sets its own margin, that margin replaces the layout's spacing for that child.
     */
    private int verticalSpacingFor(LayoutParams layoutParams) {
        return layoutParams.hasVerticalMargin() ? layoutParams.verticalMargin : verticalSpacing;
    }

    private int horizontalSpacingFor(LayoutParams layoutParams) {
        return layoutParams.hasHorizontalMargin() ? layoutParams.horizontalMargin : horizontalSpacing;
    }

    /**
     * Places each child at the corner stored during onMeasure, which already includes padding,
     * using its measured size; l, t, r and b are not needed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    /**
     * Draws the child first so the debug marks appear on top of it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean more = super.drawChild(canvas, child, drawingTime);
        drawDebugMarks(canvas, child);
        return more;
    }

    /**
     * Returning false for other params makes ViewGroup convert them through generateLayoutParams.
     * Every child then carries FlowLayout.LayoutParams, and the casts in onMeasure and onLayout
     * hold.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayout.LayoutParams;
    }

    /**
     * Children added without params default to wrap_content in both directions.
     */
    protected LayoutParams newDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams newLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams newLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Draws only when debugDraw is set. It draws an arrow from the child's right edge as long as
     * its horizontal spacing, another from its bottom edge as long as its vertical spacing, and a
     * tick on a child that forces a new line.
     */
    private void drawDebugMarks(Canvas canvas, View child) {
        if (!debugDraw)
            return;

        Paint hMarginPaint = createPaint(Color.YELLOW);
        Paint vMarginPaint = createPaint(Color.GREEN);
        Paint newLinePaint = createPaint(Color.RED);

        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        // A positive per-child margin is drawn in place of the layout spacing.
        if (layoutParams.horizontalMargin > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2f;
            // The two short lines that meet at the far end form the arrowhead.
            canvas.drawLine(x, y, x + layoutParams.horizontalMargin, y, hMarginPaint);
            canvas.drawLine(x + layoutParams.horizontalMargin - 4, y - 4, x + layoutParams.horizontalMargin, y, hMarginPaint);
            canvas.drawLine(x + layoutParams.horizontalMargin - 4, y + 4, x + layoutParams.horizontalMargin, y, hMarginPaint);

        } else if (horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2f;
            canvas.drawLine(x, y, x + horizontalSpacing, y, vMarginPaint);
            canvas.drawLine(x + horizontalSpacing - 4, y - 4, x + horizontalSpacing, y, vMarginPaint);
            canvas.drawLine(x + horizontalSpacing - 4, y + 4, x + horizontalSpacing, y, vMarginPaint);
        }

        if (layoutParams.verticalMargin > 0) {
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + layoutParams.verticalMargin, hMarginPaint);
            canvas.drawLine(x - 4, y + layoutParams.verticalMargin - 4, x, y + layoutParams.verticalMargin, hMarginPaint);
            canvas.drawLine(x + 4, y + layoutParams.verticalMargin - 4, x, y + layoutParams.verticalMargin, hMarginPaint);
        } else if (verticalSpacing > 0) {
            float x = child.getLeft() + child.getWidth() / 2f;
            float y = child.getBottom();
            canvas.drawLine(x, y, x, y + verticalSpacing, vMarginPaint);
            canvas.drawLine(x - 4, y + verticalSpacing - 4, x, y + verticalSpacing, vMarginPaint);
            canvas.drawLine(x + 4, y + verticalSpacing - 4, x, y + verticalSpacing, vMarginPaint);
        }

        // The tick crosses the edge where the line starts: the left edge for rows, the top edge
        // for columns.
        if (layoutParams.newLine) {
            if (orientation == 0) {
                float x = child.getLeft();
                float y = child.getTop() + child.getHeight() / 2f;
                canvas.drawLine(x, y - 6, x, y + 6, newLinePaint);
            } else {
                float x = child.getLeft() + child.getWidth() / 2f;
                float y = child.getTop();
                canvas.drawLine(x - 6, y, x + 6, y, newLinePaint);
            }
        }
    }

    /**
     * Anti-aliased paint with a stroke width of 2 for the debug lines.
     */
    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(2f);
        return paint;
    }
}
