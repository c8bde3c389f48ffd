/*
 * One number, mSlideOffset, fixes the panel's position. panelTop maps it to a y coordinate between
 * expandedTop (offset 0) and expandedTop plus slideRange (offset 1), and onLayout places the panel
 * there. Touch drags go through ViewDragHelper, whose callback turns each new top back into an
 * offset and reports it. slideTo animates programmatic moves with the same helper. When motion
 * stops, settled sets the state and calls the matching listener method. Children are taken by
 * index, so the main view must be child 0 and the panel child 1.
 */
package com.welrovan.smart.android.beta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Layout with two children: the main content and a panel that slides up over it from the
 * bottom. Collapsed, only the panel's first child (its handle) shows at the bottom edge and the
 * main content ends above it; expanded, the whole panel shows. The panel is dragged by touch or
 * moved with expandPane/collapsePane.
 * <p>
 * The slide offset passed to PanelSlideListener runs from 0 (expanded) to 1 (collapsed).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        /**
         * isSlidingUp is true while the panel moves towards expanded.
         */
        void onPanelSlide(View panel, float slideOffset, boolean isSlidingUp);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        /**
         * The panel came to rest between collapsed and expanded.
         */
        void onPanelAnchored(View panel);
    }

    /**
     * settled recomputes the state from the offset. isExpanded reads the state, so during a drag
     * it reports where the panel last came to rest.
     */
    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_ANCHORED = 2;

    private final ViewDragHelper mDragHelper;
    private PanelSlideListener mPanelSlideListener;
    private View mMainView;
    private View mPanel;
    /**
     * 0 expanded, 1 collapsed.
     */
    private float mSlideOffset = 1f;
    /**
     * Starts collapsed, which matches mSlideOffset 1 before any layout.
     */
    private int mState = STATE_COLLAPSED;
    /**
     * Direction of the latest move, passed with each onPanelSlide.
     */
    private boolean mIsSlidingUp;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sensitivity 1 keeps the helper's normal touch slop.
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public boolean isExpanded() {
        return mState == STATE_EXPANDED;
    }

    public void expandPane() {
        slideTo(0f);
    }

    public void collapsePane() {
        slideTo(1f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMainView = getChildAt(0);
        mPanel = getChildAt(1);
    }

    /**
     * Visible height of the collapsed panel: the height of its first child.
     */
    private int handleHeight() {
        // A panel that is not a ViewGroup, or has no children, has no handle. slideRange then
        // equals its whole height, so collapsed it sits fully below the bottom edge.
        if (mPanel instanceof ViewGroup && ((ViewGroup) mPanel).getChildCount() > 0) {
            return ((ViewGroup) mPanel).getChildAt(0).getMeasuredHeight();
        }
        return 0;
    }

    private int slideRange() {
        // Example: a 600 px panel with a 100 px handle slides 500 px. The max keeps the range at 0
        // when the handle is taller than the panel.
        return Math.max(0, mPanel.getMeasuredHeight() - handleHeight());
    }

    private int expandedTop() {
        // The expanded panel's bottom rests on the bottom padding edge. Example: layout height
        // 1920, bottom padding 0 and panel height 600 give expandedTop 1320.
        return getMeasuredHeight() - getPaddingBottom() - mPanel.getMeasuredHeight();
    }

    private int panelTop(float slideOffset) {
        // Continuing the example, offset 1 gives top 1820, which leaves the 100 px handle visible,
        // and offset 0.5 gives 1570.
        return expandedTop() + Math.round(slideOffset * slideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full size of the spec in any mode, so the layout fills what its parent offers.
        setMeasuredDimension(width, height);
        final int innerWidth = width - getPaddingLeft() - getPaddingRight();
        final int innerHeight = height - getPaddingTop() - getPaddingBottom();

        final LayoutParams panelLp = mPanel.getLayoutParams();
        // A pixel height on the panel is used exactly. MATCH_PARENT fills the padded height, and
        // WRAP_CONTENT may use up to that height.
        final int panelHeightSpec = panelLp.height >= 0
                ? MeasureSpec.makeMeasureSpec(panelLp.height, MeasureSpec.EXACTLY)
                : panelLp.height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        // The panel is measured first because the main view's height depends on handleHeight,
        // which reads the measured height of the panel's first child.
        mPanel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelHeightSpec);

        // Shortening the main view by the handle height puts its bottom exactly at the collapsed
        // handle's top, height minus bottom padding minus handle.
        mMainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - handleHeight()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        mMainView.layout(left, top, left + mMainView.getMeasuredWidth(), top + mMainView.getMeasuredHeight());
        // Layout reads the stored offset, so a re-layout keeps the panel where it is instead of
        // resetting it.
        final int panelTop = panelTop(mSlideOffset);
        mPanel.layout(left, panelTop, left + mPanel.getMeasuredWidth(), panelTop + mPanel.getMeasuredHeight());
    }

    private void slideTo(float slideOffset) {
        // Before inflation finishes there is no panel, so the call is ignored.
        if (mPanel == null) return;
        if (!ViewCompat.isLaidOut(this)) {
            // Not on screen yet: the next layout places the panel; the listener hears the end
            // state at once.
            mIsSlidingUp = slideOffset < mSlideOffset;
            mSlideOffset = slideOffset;
            dispatchSlide();
            settled();
            requestLayout();
            return;
        }
        // smoothSlideViewTo returns false when the panel is already at the target. No settle
        // animation then runs, so settled is called directly to still report the rest state.
        if (mDragHelper.smoothSlideViewTo(mPanel, mPanel.getLeft(), panelTop(slideOffset))) {
            // computeScroll then steps the animation on each frame until it ends.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            settled();
        }
    }

    private void dispatchSlide() {
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(mPanel, mSlideOffset, mIsSlidingUp);
        }
    }

    /**
     * Records where the panel came to rest and tells the listener.
     */
    private void settled() {
        if (mSlideOffset <= 0f) {
            mState = STATE_EXPANDED;
            if (mPanelSlideListener != null) mPanelSlideListener.onPanelExpanded(mPanel);
        } else if (mSlideOffset >= 1f) {
            mState = STATE_COLLAPSED;
            if (mPanelSlideListener != null) mPanelSlideListener.onPanelCollapsed(mPanel);
        } else {
            mState = STATE_ANCHORED;
            if (mPanelSlideListener != null) mPanelSlideListener.onPanelAnchored(mPanel);
        }
    }

    @Override
    public void computeScroll() {
        // Each step moves the panel and so calls onViewPositionChanged. At the end the helper goes
        // idle, and settled runs through onViewDragStateChanged.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts once the helper starts dragging the panel, so a drag that begins on one of
        // the panel's children still moves the panel.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Takes only gestures that start on the panel; other touches go back to the parents.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down event away from the panel returns false, so that touch goes to the views below.
        // Every later event of a touch this layout takes goes to the helper.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !mDragHelper.isViewUnder(mPanel, (int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured; the main view never moves.
            return child == mPanel;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps a drag between the expanded top and the collapsed top, so the handle cannot
            // leave the screen and the panel cannot rise above its full height.
            final int min = expandedTop();
            final int max = panelTop(1f);
            return Math.max(min, Math.min(max, top));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left locks horizontal motion.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The helper uses this range to decide whether vertical motion over the panel counts
            // as a drag. With a range of 0 it does not.
            return slideRange();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            final int range = slideRange();
            // This is the inverse of panelTop: top 1570, with expandedTop 1320 and range 500,
            // gives 0.5. A zero range counts as collapsed.
            final float offset = range == 0 ? 1f : (top - expandedTop()) / (float) range;
            // The direction compares the unclamped offset with the previous one before the clamped
            // value is stored.
            mIsSlidingUp = offset < mSlideOffset;
            mSlideOffset = Math.max(0f, Math.min(1f, offset));
            dispatchSlide();
            invalidate();
        }

        /**
         * A fling decides the direction; a slow release goes to the nearer end.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            final float target;
            // A negative y velocity is upward, toward expanded. A slow release at exactly 0.5
            // collapses.
            if (yvel < 0) target = 0f;
            else if (yvel > 0) target = 1f;
            else target = mSlideOffset < 0.5f ? 0f : 1f;
            // settleCapturedViewAt starts the animation that computeScroll keeps running, and
            // invalidate makes sure a frame is drawn to start it.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTop(target));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Idle comes at the end of both drags and animations, so each move ends with one call
            // of settled.
            if (state == ViewDragHelper.STATE_IDLE) settled();
        }
    }
}
