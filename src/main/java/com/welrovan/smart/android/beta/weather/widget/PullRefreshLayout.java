/*
 * Watches the touches going to its child. A downward drag past the touch slop, made while the
 * child is already scrolled to its top, is taken over by this layout, and releasing it far enough
 * starts a refresh. While refreshing it takes no new pulls until setRefreshing(false) is called.
 */
package com.welrovan.smart.android.beta.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull to refresh: pulling its content down from the top by a fifth of its height asks the
 * listener to refresh. It shows the refresh by dimming the content while refreshing.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mPulling;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        setAlpha(refreshing ? 0.7f : 1f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing nothing is intercepted, so the child scrolls freely until
        // setRefreshing(false) is called.
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1))) {
            // Taken over only once the finger is below the slop and the child cannot scroll
            // further up; from then on the gesture goes to onTouchEvent.
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPulling && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            mPulling = false;
            // Example: in a layout 1000 px tall the finger must end more than 200 px below where
            // it went down; a shorter pull ends without a refresh.
            if (ev.getY() - mDownY > getHeight() / 5f && mListener != null) {
                setRefreshing(true);
                mListener.onRefresh();
            }
        }
        // Once the pull has ended this is false, and FrameLayout handles the event.
        return mPulling || super.onTouchEvent(ev);
    }
}
