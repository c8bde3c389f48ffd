/*
 * Watches the ListView's touch stream without consuming ACTION_DOWN, so the list still scrolls and
 * clicks until a sideways drag is recognised. Gesture state lives in fields from DOWN until
 * reset() on UP or CANCEL: the down point, the row view, its position, the velocity tracker and
 * mSwiping. A dismiss runs as two animations, slide-out then collapse. mAnimating blocks new
 * swipes until the collapse has reported the position through onDismiss and restored the row.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

/**
 * Touch listener for a ListView that lets the user swipe a row sideways to dismiss it. A row
 * is dismissed when it is dragged past half its width or flung sideways; it then slides out,
 * its height collapses, and DismissCallbacks.onDismiss receives its position. While a row is
 * swiped, the list and the pager set with setViewPager are kept from taking the gesture.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * reverseSortedPositions holds the dismissed positions, highest first.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private static final long ANIMATION_TIME = 200;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private ViewPager mViewPager;

    /**
     * Below 2 means the width is not yet measured: onTouch keeps reading the list's width until it
     * is at least 2. Starting at 1 keeps the alpha division from dividing by zero.
     */
    private int mViewWidth = 1;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    private boolean mAnimating;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Multiplied by 16, so only a brisk fling dismisses a row that hasn't been dragged past
        // half its width.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mListView = listView;
        mCallbacks = callbacks;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mViewWidth < 2) mViewWidth = mListView.getWidth();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Touches during a dismiss animation are not tracked, so only one row can be
                // dismissed at a time.
                if (mAnimating) return false;
                // Raw screen coordinates are used throughout, since the row moves under the finger
                // while it is dragged.
                mDownView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    // A row the callback refuses gets no velocity tracker. Every later case checks
                    // the tracker first, so the rest of that gesture is ignored.
                    if (mCallbacks.canDismiss(mDownPosition)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    } else {
                        mDownView = null;
                    }
                }
                // Returning false lets the list handle the down event as usual.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) break;
                mVelocityTracker.addMovement(event);
                final float deltaX = event.getRawX() - mDownX;
                final float deltaY = event.getRawY() - mDownY;
                // A swipe starts once the horizontal move passes the touch slop and the vertical
                // move is under half of it. With slop 16 and dx 30, dy 14 starts a swipe but dy 15
                // does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    if (mViewPager != null) mViewPager.requestDisallowInterceptTouchEvent(true);
                    // Cancels the list's own handling (scroll, press) of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls by twice the dragged fraction of the width, clamped to 0 to 1.
                    // With width 1000, dx 250 gives 0.5, and it reaches 0 at half the width.
                    mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // Consuming the move keeps the list from scrolling under the row.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) break;
                final float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // Velocity in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                final float velocityX = mVelocityTracker.getXVelocity();
                final float absVelocityX = Math.abs(velocityX);
                final float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses toward the drag side, whatever the speed.
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 2f) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                    // A fling counts only within the speed limits, when it is more sideways than
                    // vertical and goes the way the row was already dragged; its direction then
                    // picks the side.
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                if (dismiss && mDownPosition != ListView.INVALID_POSITION) {
                    // Copies kept for the animation callback, because reset() below clears the
                    // fields at once.
                    final View downView = mDownView;
                    final int downPosition = mDownPosition;
                    mAnimating = true;
                    downView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(ANIMATION_TIME)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The listener is removed before collapsing, since the view's
                                    // animator is reused and would otherwise call it again on
                                    // later animations.
                                    downView.animate().setListener(null);
                                    collapse(downView, downPosition);
                                }
                            });
                } else if (mSwiping) {
                    // A swipe that didn't qualify slides the row back and restores full opacity.
                    mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                // reset runs whether or not a dismiss started; only mAnimating carries over into
                // the next gesture.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) break;
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                reset();
                break;
            }
        }
        // Apart from a move during a swipe, every event is left for the list to handle too.
        return false;
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * The list child under the given screen point, or null.
     */
    private View findChildAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        // Converts screen coordinates to the list's own, the frame its children's hit rectangles
        // use.
        final int x = rawX - listViewCoords[0];
        final int y = rawY - listViewCoords[1];
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) return child;
        }
        return null;
    }

    /**
     * Shrinks the dismissed row to nothing, reports it, then restores the row view so the list
     * can reuse it.
     */
    private void collapse(final View view, final int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        final int originalLpHeight = lp.height;
        // Animates the height from the measured height down to 1 px, writing each value into the
        // layout params so the rows below move up.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback is told first. The view then gets back its alpha, offset and layout
                // height, since the list may hand the same view out for another row.
                mCallbacks.onDismiss(mListView, new int[]{position});
                view.setAlpha(1f);
                view.setTranslationX(0);
                lp.height = originalLpHeight;
                view.setLayoutParams(lp);
                // Only now can a new swipe begin.
                mAnimating = false;
            }
        });
        animator.start();
    }
}
