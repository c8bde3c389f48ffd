package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's pages. The desktop pages are cell grids kept clear of the search bar and the
 * hotseat below them. A custom content page (the left page) can sit left of them: it takes the
 * whole height, the search bar and hotseat slide away as it comes in, and its callbacks hear when
 * it shows, how far it is scrolled in, and when it hides. While it shows, its callbacks decide
 * whether the pages may be dragged.
 */
public class Workspace extends PagedView {

    private final Launcher mLauncher;

    private View mCustomContent;
    private Launcher.CustomContentCallbacks mCustomContentCallbacks;
    private boolean mCustomContentShowing;
    private float mLastCustomContentProgress = -1;

    /**
     * The page the home screen returns to: the first desktop page.
     */
    private int mDefaultPage;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addScreen();
        setCurrentPage(mDefaultPage);
    }

    /**
     * Adds an empty desktop page at the end.
     */
    private void addScreen() {
        final DeviceProfile grid = mLauncher.getDeviceProfile();
        final CellLayout page = new CellLayout(getContext());
        page.setGridSize(grid.inv.numColumns, grid.inv.numRows);
        page.setPadding(0, 0, 0, grid.hotseatBarSizePx + grid.getSearchBarHeight());
        addView(page);
    }

    /**
     * Makes the view the custom content page, left of the desktop pages, replacing any earlier
     * one. The same desktop page stays in view.
     */
    public void addToCustomContentPage(View customContent, Launcher.CustomContentCallbacks callbacks, String description) {
        int currentPage = getCurrentPage();
        if (mCustomContent != null) {
            removeView(mCustomContent);
        } else {
            mDefaultPage++;
            currentPage++;
        }
        mCustomContent = customContent;
        mCustomContentCallbacks = callbacks;
        mCustomContentShowing = false;
        mLastCustomContentProgress = -1;
        customContent.setContentDescription(description);
        addView(customContent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setCurrentPage(currentPage);
    }

    public boolean hasCustomContent() {
        return mCustomContent != null;
    }

    /**
     * The custom content page's view, or null when there is none.
     */
    View getCustomContentView() {
        return mCustomContent;
    }

    /**
     * True while the custom content page shows or the pages move to it.
     */
    public boolean isOnOrMovingToCustomContent() {
        return hasCustomContent() && getNextPage() == 0;
    }

    public void moveToDefaultScreen(boolean animate) {
        if (animate) {
            snapToPage(mDefaultPage);
        } else {
            setCurrentPage(mDefaultPage);
        }
    }

    @Override
    protected boolean isScrollingAllowed() {
        if (mCustomContentCallbacks != null && isOnOrMovingToCustomContent()) {
            return mCustomContentCallbacks.isScrollingAllowed();
        }
        return true;
    }

    @Override
    protected void onPageEndMoving() {
        if (mCustomContentCallbacks == null) {
            return;
        }
        final boolean onCustomContent = mCurrentPage == 0;
        if (onCustomContent && !mCustomContentShowing) {
            mCustomContentShowing = true;
            mCustomContentCallbacks.onShow(false);
        } else if (!onCustomContent && mCustomContentShowing) {
            mCustomContentShowing = false;
            mCustomContentCallbacks.onHide();
        }
    }

    /**
     * The launcher came to the front: the custom content page hears it shows again when it is
     * the current page.
     */
    void onLauncherResume() {
        if (mCustomContentCallbacks != null && isOnOrMovingToCustomContent()) {
            mCustomContentShowing = true;
            mCustomContentCallbacks.onShow(true);
        }
    }

    /**
     * The launcher went to the back: a showing custom content page hears it is hidden.
     */
    void onLauncherPause() {
        if (mCustomContentCallbacks != null && mCustomContentShowing) {
            mCustomContentShowing = false;
            mCustomContentCallbacks.onHide();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCustomContentCallbacks == null || getWidth() == 0) {
            return;
        }
        // 1 with the custom content page fully in view, 0 from the first desktop page on.
        final float progress = Math.max(0f, Math.min(1f, 1f - (float) l / getWidth()));
        final float translationX = progress * getWidth();
        mLauncher.getHotseat().setTranslationX(translationX);
        mLauncher.getSearchBar().setTranslationX(translationX);
        if (progress != mLastCustomContentProgress) {
            mLastCustomContentProgress = progress;
            mCustomContentCallbacks.onScrollProgressChanged(progress);
        }
    }
}
