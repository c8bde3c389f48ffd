/*
 * A NestedScrollView whose handling of touches can be switched off with one flag.
 */
package com.welrovan.smart.android.beta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * The left page's scroll view. While the snake game holds it, touches no longer scroll the page;
 * scrolling from code still works.
 */
public class GameScrollView extends NestedScrollView {

    private boolean scrolling = true;

    public GameScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False blocks scrolling by touch until it is set back to true.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off nothing is intercepted, so the children still get every touch.
        return scrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also tells the parent that the touch went unused.
        return scrolling && super.onTouchEvent(ev);
    }
}
