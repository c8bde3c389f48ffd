package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The drawer's app icons: one list of rows scrolled up and down, or pages side by side moved a
 * page at a time. A fling moves one page in its direction; a slower drag settles on the page
 * nearest.
 */
public class AllAppsRecyclerView extends RecyclerView {

    private final int mMinFlingVelocity;
    private boolean mPaged;

    /**
     * How far the pages are scrolled, in pixels.
     */
    private int mScrollX;

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Pages of rows by columns side by side, or one list of rows of the given columns.
     */
    void setPaged(boolean paged, int rows, int columns) {
        mPaged = paged;
        mScrollX = 0;
        setLayoutManager(paged
                ? new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false)
                : new GridLayoutManager(getContext(), columns));
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollX += dx;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (!mPaged) {
            return super.fling(velocityX, velocityY);
        }
        if (Math.abs(velocityX) < mMinFlingVelocity || getPageWidth() <= 0) {
            return false;
        }
        final int page = mScrollX / getPageWidth() + (velocityX > 0 ? 1 : 0);
        smoothScrollBy(page * getPageWidth() - mScrollX, 0);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mPaged && state == SCROLL_STATE_IDLE && getPageWidth() > 0) {
            final int target = Math.round((float) mScrollX / getPageWidth()) * getPageWidth();
            if (target != mScrollX) {
                smoothScrollBy(target - mScrollX, 0);
            }
        }
    }
}
