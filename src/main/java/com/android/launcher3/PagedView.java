/*
 * Lays its children out as full-size pages in a row and shows one by scrolling to page × width.
 * Motion comes from two sources: drags in the touch handlers, which call scrollTo directly, and
 * snapToPage, which animates scrollX with a ValueAnimator. Every scroll change runs
 * screenScrolled, which recomputes each page's transform for the chosen effect. mCurrentPage
 * changes only when a snap finishes or setCurrentPage is called, and mNextPage holds the target in
 * between. Subclasses hear about moves through onPageBeginMoving and onPageEndMoving, and can
 * block drags with isScrollingAllowed.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages side by side, each as big as this view, moved a page at a time. A sideways drag moves
 * them with the finger; on release they settle on the page nearest, or on the next one in the
 * direction of a fling. Other touches go to the pages' own views. While they move, a transition
 * effect turns, scales or fades each page by how far it is from view (setFromString).
 */
public abstract class PagedView extends ViewGroup {

    private static final int INVALID_PAGE = -1;
    private static final int PAGE_SNAP_DURATION_MS = 300;

    /**
     * The page at rest. During a drag or snap it still holds the page the move started from.
     */
    protected int mCurrentPage;
    /**
     * INVALID_PAGE whenever no snap is running.
     */
    private int mNextPage = INVALID_PAGE;

    /**
     * Non-null only while a snap animates. onLayout, onTouchDown and cancelScroll all check it.
     */
    private ValueAnimator mScrollAnimator;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mIsBeingDragged;
    /**
     * Makes onPageBeginMoving fire once per move, even when a drag and a snap follow each other.
     */
    private boolean mIsPageMoving;

    /**
     * The transition effect's key, one of the array effect_values.
     */
    private String mTransitionEffect = "none";

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public int getPageCount() {
        return getChildCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * The page being moved to, or the current page when none moves.
     */
    public int getNextPage() {
        return mNextPage != INVALID_PAGE ? mNextPage : mCurrentPage;
    }

    /**
     * Shows the page at once, stopping any move.
     */
    public void setCurrentPage(int page) {
        // The running snap is cancelled first. Its listener then skips its end handling, so it
        // cannot overwrite the page set here.
        cancelScroll();
        mCurrentPage = validatePage(page);
        mNextPage = INVALID_PAGE;
        // The page is at once at page × width. For example, page 2 at width 1080 scrolls to 2160.
        scrollTo(mCurrentPage * getWidth(), 0);
        pageEndMoving();
    }

    /**
     * Moves to the page, sliding.
     */
    public void snapToPage(int page) {
        // Out-of-range pages are clamped, so scrollToRight on the last page snaps back to it.
        final int whichPage = validatePage(page);
        cancelScroll();
        mNextPage = whichPage;
        pageBeginMoving();
        final int target = whichPage * getWidth();
        final int distance = Math.abs(target - getScrollX());
        final ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), target);
        // The duration is proportional to the distance, with a floor of a third. At width 1000, a
        // 500px move takes 150ms and a 200px move takes 100ms, not 60ms. An unmeasured view (width
        // 0) jumps at once.
        animator.setDuration(getWidth() == 0 ? 0
                : Math.max(PAGE_SNAP_DURATION_MS / 3, PAGE_SNAP_DURATION_MS * distance / getWidth()));
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel calls onAnimationEnd after onAnimationCancel. Without this
            // flag, a cancelled snap would still set mCurrentPage to its own target.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mScrollAnimator = null;
                mCurrentPage = whichPage;
                mNextPage = INVALID_PAGE;
                pageEndMoving();
            }
        });
        mScrollAnimator = animator;
        animator.start();
    }

    /**
     * Moves one page to the right, sliding; on the last page it stays.
     */
    public void scrollToRight() {
        // Uses getNextPage, not mCurrentPage, so a second call during a slide goes one page
        // further than the page being moved to.
        snapToPage(getNextPage() + 1);
    }

    /**
     * Moves one page to the left, sliding; on the first page it stays.
     */
    public void scrollToLeft() {
        snapToPage(getNextPage() - 1);
    }

    /**
     * Moves the view's pages with the transition effect of the key (see the array
     * effect_values); an unknown key moves them plainly.
     */
    public static void setFromString(PagedView view, String effect) {
        // The field is set directly, and any string is accepted. An unknown key matches no case in
        // screenScrolled, so the pages keep their reset transform.
        view.mTransitionEffect = effect;
        // Applied at once, without waiting for the next scroll.
        view.screenScrolled();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        screenScrolled();
    }

    /**
     * Sets each page's transform for the effect by its offset from view: 0 in view, 1 one page
     * out to the left, -1 one page out to the right.
     */
    private void screenScrolled() {
        final int width = getWidth();
        for (int i = 0; i < getChildCount() && width > 0; i++) {
            final View page = getChildAt(i);
            // The offset is clamped to [-1, 1]. At width 1000 and scrollX 1300, page 1 gets 0.3
            // and page 2 gets -0.7.
            final float p = Math.max(-1f, Math.min(1f, (getScrollX() - i * width) / (float) width));
            final float abs = Math.abs(p);
            // Every property is reset before the switch, so changing effects leaves nothing behind
            // from the previous one.
            page.setPivotX(width / 2f);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotation(0);
            page.setRotationY(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);
            page.setTranslationX(0);
            // Keeps 3D rotations from distorting too strongly: the camera sits eight page widths
            // away.
            page.setCameraDistance(width * 8f);
            switch (mTransitionEffect) {
                case "zoom-in":
                    // At offset 0.5 the page is scaled to 1.25 and half transparent.
                    page.setScaleX(1 + abs / 2);
                    page.setScaleY(1 + abs / 2);
                    page.setAlpha(1 - abs);
                    break;
                case "zoom-out":
                    page.setScaleX(1 - abs / 2);
                    page.setScaleY(1 - abs / 2);
                    break;
                case "rotate-up":
                case "rotate-down":
                    final boolean up = mTransitionEffect.equals("rotate-up");
                    // Rotating up pivots on the bottom edge, rotating down on the top.
                    page.setPivotY(up ? page.getHeight() : 0);
                    page.setRotation((up ? -15 : 15) * p);
                    break;
                case "cube-in":
                case "cube-out":
                    // Pivots on the edge the page shares with the page in view, so the two turn
                    // like faces of a cube.
                    page.setPivotX(p < 0 ? 0 : width);
                    page.setRotationY((mTransitionEffect.equals("cube-in") ? 90 : -90) * p);
                    break;
                case "stack":
                    // Only the page leaving to the left moves. Its translation cancels the scroll,
                    // so it stays in place, shrinking and fading while the next page slides over
                    // it. At width 1000 and offset 0.3, it shifts 300px and scales to 0.925.
                    if (p > 0) {
                        page.setTranslationX(p * width);
                        page.setScaleX(1 - p / 4);
                        page.setScaleY(1 - p / 4);
                        page.setAlpha(1 - p);
                    }
                    break;
                case "accordion":
                    page.setPivotX(p < 0 ? 0 : width);
                    page.setScaleX(1 - abs);
                    break;
                case "flip":
                    // The translation holds the page in place while it turns. Past half a turn
                    // (offset 0.5) it is hidden, leaving only the page facing the viewer.
                    page.setTranslationX(p * width);
                    page.setRotationY(-180 * p);
                    page.setAlpha(abs < 0.5f ? 1 : 0);
                    break;
                case "cylinder-in":
                case "cylinder-out":
                    page.setRotationY((mTransitionEffect.equals("cylinder-in") ? 15 : -15) * p);
                    break;
                case "carousel":
                    page.setRotationY(-45 * p);
                    page.setScaleX(1 - abs / 3);
                    page.setScaleY(1 - abs / 3);
                    break;
                case "overview":
                    // The scale eases from 1 in view to 0.8 one page out. At offset 0.5 it is
                    // 0.85.
                    page.setScaleX(0.8f + 0.2f * (1 - abs) * (1 - abs));
                    page.setScaleY(0.8f + 0.2f * (1 - abs) * (1 - abs));
                    break;
                case "cross-fade":
                    // Both pages stay in place and only fade, one out as the other comes in.
                    page.setTranslationX(p * width);
                    page.setAlpha(1 - abs);
                    break;
            }
        }
    }

    /**
     * Whether a drag may start moving the pages now.
     */
    protected boolean isScrollingAllowed() {
        return true;
    }

    /**
     * The pages started moving.
     */
    protected void onPageBeginMoving() {
    }

    /**
     * The pages came to rest, or a page was set.
     */
    protected void onPageEndMoving() {
    }

    private void pageBeginMoving() {
        if (!mIsPageMoving) {
            mIsPageMoving = true;
            onPageBeginMoving();
        }
    }

    private void pageEndMoving() {
        // Not guarded like pageBeginMoving: onPageEndMoving fires on every setCurrentPage, even
        // when nothing was moving.
        mIsPageMoving = false;
        onPageEndMoving();
    }

    private void cancelScroll() {
        if (mScrollAnimator != null) {
            // The field is cleared before cancel, so mScrollAnimator is already null when the
            // cancel callbacks run.
            final ValueAnimator animator = mScrollAnimator;
            mScrollAnimator = null;
            animator.cancel();
        }
    }

    private int validatePage(int page) {
        // Clamps to [0, pageCount - 1]. With no pages it returns 0.
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is measured at exactly this view's size, whatever it asks for.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Page i spans [i × width, (i + 1) × width). At width 1000, page 2 sits at 2000 to
            // 3000.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // During a snap or drag the scroll is left alone, so a layout pass does not make the pages
        // jump.
        if (mScrollAnimator == null && !mIsBeingDragged) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                determineScrollingStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
        }
        // True once a drag has started. The children then get a cancel and this view receives the
        // rest of the gesture.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                determineScrollingStart(ev);
                if (mIsBeingDragged) {
                    final float x = ev.getX();
                    final int maxScroll = Math.max(0, (getPageCount() - 1) * getWidth());
                    // Moving the finger left (x shrinking) increases scrollX. The result is
                    // clamped to [0, (pageCount - 1) × width], so a drag never shows space before
                    // the first page or after the last.
                    scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (mLastX - x))), 0);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity is measured in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    final float velocity = mVelocityTracker.getXVelocity();
                    // At width 1000 and scrollX 1300, the position is 1.3. A slow release snaps to
                    // page 1, a fast leftward fling to page 2, and a fast rightward fling to page
                    // 1.
                    final float position = (float) getScrollX() / getWidth();
                    int page = Math.round(position);
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // A fling to the left brings the next page, to the right the previous.
                        page = velocity < 0 ? (int) position + 1 : (int) position;
                    }
                    snapToPage(page);
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag ignores velocity and settles on the nearest page.
                    snapToPage(Math.round((float) getScrollX() / getWidth()));
                }
                resetTouchState();
                break;
        }
        // Always consumes the event, so the whole gesture stays with this view once it gets here.
        return true;
    }

    private void onTouchDown(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        // A finger on pages still sliding catches them.
        if (mScrollAnimator != null && isScrollingAllowed()) {
            // The snap stops where it is, and the same gesture continues it as a drag.
            cancelScroll();
            mIsBeingDragged = true;
        }
    }

    /**
     * A drag starts once the finger moved sideways past the touch slop, more than up or down, and
     * only while scrolling is allowed.
     */
    private void determineScrollingStart(MotionEvent ev) {
        if (mIsBeingDragged || !isScrollingAllowed()) {
            return;
        }
        final float dx = Math.abs(ev.getX() - mDownX);
        final float dy = Math.abs(ev.getY() - mDownY);
        if (dx > mTouchSlop && dx > dy) {
            mIsBeingDragged = true;
            mLastX = ev.getX();
            pageBeginMoving();
            if (getParent() != null) {
                // Stops ancestors from taking the gesture once the pages are being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // Obtained on the first event and recycled in resetTouchState, so each gesture starts
            // with a fresh tracker.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void resetTouchState() {
        // Runs on up and cancel in both handlers. The next gesture then starts without a drag and
        // with no velocity samples.
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
