/*
 * Each child carries LayoutParams with its cell and span. onMeasure sizes every child exactly to
 * its span of cells, and onLayout places it at its cell's offset from the padding. setGridSize
 * changes the column and row counts and requests layout, so all children reflow. Cell coordinates
 * are used as given, without comparing them to the grid size or to other children.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells inside the padding, one view per cell: a page of the workspace, or the
 * hotseat's row.
 */
public class CellLayout extends ViewGroup {

    /**
     * Both counts start at 1, so the cell-size divisions have a nonzero divisor before setGridSize
     * runs.
     */
    private int mCountX = 1;
    private int mCountY = 1;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        requestLayout();
    }

    /**
     * Places the view in the cell at column cellX, row cellY.
     */
    public void addViewToCellLayout(View child, int cellX, int cellY) {
        addViewToCellLayout(child, cellX, cellY, 1, 1);
    }

    /**
     * Places the view over spanX by spanY cells from column cellX, row cellY.
     */
    public void addViewToCellLayout(View child, int cellX, int cellY, int spanX, int spanY) {
        // This replaces whatever layout params the child had before.
        final LayoutParams lp = new LayoutParams(cellX, cellY);
        lp.spanX = spanX;
        lp.spanY = spanY;
        addView(child, lp);
    }

    private int getCellWidth() {
        // This reads the measured width, so it is only meaningful after setMeasuredDimension.
        // Integer division leaves the remainder unused at the right: 1000px over 3 columns gives
        // 333px cells and 1px to spare.
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mCountX;
    }

    private int getCellHeight() {
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mCountY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the full size of both specs, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // The value is clamped at zero because padding larger than the view would give a negative
        // cell size, which is not a valid measure size.
        final int cellWidth = Math.max(getCellWidth(), 0);
        final int cellHeight = Math.max(getCellHeight(), 0);
        for (int i = 0; i < getChildCount(); i++) {
            final LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.spanY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int cellWidth = getCellWidth();
        final int cellHeight = getCellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // With padding 16 and 200x250 cells, a child at cell (2,1) spanning 2x1 is laid out at
            // left 416, top 266, right 816, bottom 516.
            final int left = getPaddingLeft() + lp.cellX * cellWidth;
            final int top = getPaddingTop() + lp.cellY * cellHeight;
            child.layout(left, top, left + cellWidth * lp.spanX, top + cellHeight * lp.spanY);
        }
    }

    /**
     * The cell a child sits in, and how many cells it covers.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public final int cellX;
        public final int cellY;
        public int spanX = 1;
        public int spanY = 1;

        public LayoutParams(int cellX, int cellY) {
            // onMeasure never reads width or height; a child's size comes from its spans.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }
}
