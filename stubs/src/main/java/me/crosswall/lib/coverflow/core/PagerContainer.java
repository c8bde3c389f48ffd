// Stand-in for the coverflow pager library (me.crosswall.lib.coverflow), not the real library.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * FrameLayout around a ViewPager (its first child, narrower than the container) that lets the
 * neighbouring pages show at the sides: nothing is clipped, and drags that start beside the
 * pager are passed on to it. A tap anywhere in the container is reported to the page item click
 * listener.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Told when the user taps the pager's pages.
     */
    public interface PageItemClickListener {
        void onItemClick();
    }

    private ViewPager mPager;
    private PageItemClickListener mPageItemClickListener;
    private final Point mInitialTouch = new Point();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mNeedsRedraw;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = (ViewPager) getChildAt(0);
        mPager.setClipChildren(false);
        mPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        mPageItemClickListener = listener;
    }

    /**
     * Watches every touch, including those the pages handle themselves, to spot taps.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mPageItemClickListener != null
                        && Math.abs(ev.getX() - mDownX) < mTouchSlop
                        && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mPageItemClickListener.onItemClick();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Touches outside the pager land here; they are moved to the pager's centre and passed on,
     * so the side pages can be dragged too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPager == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialTouch.x = (int) ev.getX();
            mInitialTouch.y = (int) ev.getY();
        }
        ev.offsetLocation(mPager.getWidth() / 2f - mInitialTouch.x, mPager.getHeight() / 2f - mInitialTouch.y);
        return mPager.dispatchTouchEvent(ev);
    }

    /**
     * While the pages move, the container is redrawn so the side pages outside the pager's
     * bounds follow.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNeedsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mNeedsRedraw = state != ViewPager.SCROLL_STATE_IDLE;
    }
}
