/*
 * Places children in rows from left to right. Measuring and layout both run the same pass, place,
 * so the height reported in onMeasure matches the rows that onLayout draws. Each child is measured
 * with its margins and an unbounded height. specifyLines caps how many rows show, and the children
 * past the cap get empty bounds.
 */
package com.welrovan.smart.android.beta.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Children side by side, left to right, wrapping onto a new line when the next does not fit; at
 * most the specified number of lines show, and children past them are left out.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Starts with no cap on the number of rows.
     */
    private int mMaxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method does not request a layout, so the new cap only applies after the next layout
     * pass.
     */
    public void specifyLines(int lines) {
        mMaxLines = lines;
    }

    /**
     * Lays the children out again in as few lines as they fit in, each starting at the left.
     */
    public void relayoutToCompressAndAlign() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The width is the size in the spec, whatever its mode; the height is the bottom of the
        // last shown row, which already includes the top padding, plus the bottom padding.
        setMeasuredDimension(width, place(width, false) + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same width rule as onMeasure, so rows wrap at the same children in both passes.
        place(r - l, true);
    }

    /**
     * Places the children, laying them out when asked, and returns the bottom of the last line.
     */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        // Counts from 1 for the first row. A cap of 0 therefore hides every child and leaves the
        // height at the top padding.
        int lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int w = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            final int h = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            // A child wraps when it would cross the right padding and it is not first in its row.
            // A child wider than the whole row still gets a row of its own. Example: width 300, no
            // padding, three children 120 wide: the third would end at 360, which is past 300, so
            // it starts row 2 at x 0.
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                lines++;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The row count never goes down, so once the cap is passed every later child is
            // hidden. Zero-size bounds keep hidden children from drawing at old positions.
            if (lines > mMaxLines) {
                if (layout) {
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                        y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // Hidden rows do not grow lineHeight, so this is the bottom of the last shown row.
        return y + lineHeight;
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Margins and padding are taken from the width the parent allows, and the height is
        // unspecified, so each child takes the height it wants.
        measureChildWithMargins(child, parentWidthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * place casts every child's params to MarginLayoutParams. Rejecting other kinds here makes
     * addView convert them through generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
