/*
 * ViewPager with a switch for touch paging. While the flag is off, both touch hooks report the
 * event as unhandled and never reach ViewPager's own code, so drags can't move pages.
 * PatternLockLayout switches it off for the length of a pattern drag.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off. setCurrentItem still works while paging is
 * disabled; only touch paging stops.
 */
public class DisableViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public DisableViewPager(Context context) {
        super(context);
    }

    public DisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is tested first, so a disabled pager returns false without starting a drag.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
