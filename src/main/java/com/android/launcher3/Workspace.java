/*
 * Runs the home screen's pages: it builds one CellLayout per desktop screen id and fills each with
 * icons from the bound items. It can also keep a custom content page at index 0. mDefaultPage is
 * the index of the first desktop page: 0 without the custom page and 1 with it. Every method that
 * rebuilds or jumps between pages goes through that index. Page movement drives the callbacks.
 * onPageEndMoving reports the screen that came to rest and sends the custom page show and hide
 * events. onScrollChanged reports how far the custom page is scrolled in and slides the hotseat
 * and search bar with it. Launcher resume and pause send those events again.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.folder.Folder;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.widget.CustomWidgetInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pages. The desktop pages are cell grids kept clear of the search bar and the
 * hotseat below them, one for each desktop screen of the model, holding its shortcuts and
 * folders; a long press on a page's free space opens the home menu. The pages move with the
 * desktop's transition effect. A custom content page (the left page) can sit left of them: it takes the
 * whole height, the search bar and hotseat slide away as it comes in, and its callbacks hear when
 * it shows, how far it is scrolled in, and when it hides. While it shows, its callbacks decide
 * whether the pages may be dragged.
 */
public class Workspace extends PagedView {

    /**
     * Told about the desktop screens a built-in widget sits on.
     */
    public interface WidgetContentCallback {
        /**
         * The screen came to rest in view.
         */
        void onShow(long screenId);

        void onScrollProgressChanged(int screenIndex, float progress);
    }

    /**
     * onPageEndMoving walks over a copy of this list, so a callback may add or remove callbacks
     * from inside onShow.
     */
    private final ArrayList<WidgetContentCallback> mWidgetCallbacks = new ArrayList<>();

    private final Launcher mLauncher;

    private View mCustomContent;
    private Launcher.CustomContentCallbacks mCustomContentCallbacks;
    /**
     * True between an onShow and its matching onHide. Only changes of this flag send events, so
     * the custom page never hears onShow twice in a row from paging alone.
     */
    private boolean mCustomContentShowing;
    /**
     * Starts at -1, outside the 0 to 1 range, so the first progress computed after callbacks are
     * set always counts as a change and is reported.
     */
    private float mLastCustomContentProgress = -1;

    /**
     * The page the home screen returns to: the first desktop page.
     */
    private int mDefaultPage;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
        // Reads the stored desktop effect and applies it to this pager through setFromString.
        setFromString(this, AppSettings.get(context).getDesktopEffect());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first screen shows until the model binds the stored ones.
        addScreen(0);
        // mDefaultPage is still 0 here unless a custom page was added before this point.
        setCurrentPage(mDefaultPage);
    }

    /**
     * Adds an empty desktop page for the screen at the end.
     */
    private void addScreen(long screenId) {
        final DeviceProfile grid = mLauncher.getDeviceProfile();
        final CellLayout page = new CellLayout(getContext());
        page.setGridSize(grid.inv.numColumns, grid.inv.numRows);
        // The bottom padding equals the hotseat height plus the search bar height, so no cell lies
        // under either bar.
        page.setPadding(0, 0, 0, grid.hotseatBarSizePx + grid.getSearchBarHeight());
        // The tag is a boxed Long. bindItems finds pages by it, and onPageEndMoving reads it back
        // as the screen id.
        page.setTag(screenId);
        // The listener sits on the page itself, so only a long press on free space opens the menu.
        // Icon children receive their own touches first.
        page.setOnLongClickListener(v -> {
            mLauncher.showMenu();
            return true;
        });
        // The first screen holds the clock and weather widget across its top rows.
        if (screenId == 0 && AppSettings.get(getContext()).isDesktopWidgetInfo()) {
            final View widget = LayoutInflater.from(getContext()).inflate(R.layout.widget_clock_weather, page, false);
            ((CustomWidgetInterface) widget).setScreenId(screenId);
            // The widget spans every column of rows 0 and 1, so items bound to those cells of
            // screen 0 overlap it.
            page.addViewToCellLayout(widget, 0, 0, grid.inv.numColumns, 2);
        }
        addView(page);
    }

    public void addWidgetContentCallback(WidgetContentCallback callback) {
        mWidgetCallbacks.add(callback);
    }

    public void removeWidgetContentCallback(WidgetContentCallback callback) {
        mWidgetCallbacks.remove(callback);
    }

    /**
     * Makes the desktop pages anew for the screens, in order; the page in view stays when it is
     * still there.
     */
    void bindScreens(ArrayList<Long> orderedScreenIds) {
        final int currentPage = getCurrentPage();
        // Removal starts at mDefaultPage, so a custom page at index 0 survives. For example, with
        // children [custom, s0, s1] and mDefaultPage 1, two views are removed from index 1.
        removeViews(mDefaultPage, getChildCount() - mDefaultPage);
        addScreens(orderedScreenIds);
        // The old index is restored as a number. If the new screen list is shorter, it may point
        // to another page or past the end.
        setCurrentPage(currentPage);
    }

    void addScreens(ArrayList<Long> screenIds) {
        for (long screenId : screenIds) {
            addScreen(screenId);
        }
    }

    /**
     * Puts an icon for each item in its cell of its screen's page.
     */
    void bindItems(List<ItemInfo> items) {
        for (ItemInfo item : items) {
            // findViewWithTag compares the boxed item.screenId with each page's Long tag. Items
            // whose screen has no page are skipped quietly.
            final CellLayout page = findViewWithTag(item.screenId);
            if (page == null) {
                continue;
            }
            final BubbleTextView icon = new BubbleTextView(getContext());
            if (item instanceof FolderInfo) {
                // Folders get the icon from Folder.newIcon. Every other item is treated as a
                // ShortcutInfo in the next branch.
                icon.applyFromItemInfo(item, Folder.newIcon(getContext(), (FolderInfo) item));
            } else {
                icon.applyFromShortcutInfo((ShortcutInfo) item);
            }
            icon.setTextColor(ThemeSettings.get().getWorkspaceAppTextColor());
            // Each icon takes one cell at the item's stored cellX and cellY.
            page.addViewToCellLayout(icon, item.cellX, item.cellY);
        }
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
        // The reset makes the new callbacks start hidden with no progress, so they receive onShow
        // and a first progress value of their own.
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
        // getNextPage is the page being moved to, or the current page when nothing moves. Index 0
        // counts as the custom page only when one exists.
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
            // While the custom page shows or is being reached, its callbacks decide whether
            // dragging is allowed. Otherwise dragging is always allowed.
            return mCustomContentCallbacks.isScrollingAllowed();
        }
        return true;
    }

    @Override
    protected void onPageEndMoving() {
        // The page index may have no child, so this guards against null. Only desktop pages carry
        // a Long tag, so the custom page never reaches the widget callbacks.
        final Object screenId = getChildAt(mCurrentPage) == null ? null : getChildAt(mCurrentPage).getTag();
        if (screenId instanceof Long) {
            for (WidgetContentCallback callback : new ArrayList<>(mWidgetCallbacks)) {
                callback.onShow((Long) screenId);
            }
        }
        if (mCustomContentCallbacks == null) {
            return;
        }
        final boolean onCustomContent = mCurrentPage == 0;
        if (onCustomContent && !mCustomContentShowing) {
            mCustomContentShowing = true;
            // false marks a show caused by paging. onLauncherResume passes true instead.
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
        // This sends onShow(true) and sets the flag even when the page was already marked as
        // showing.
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
        // The width is 0 before layout, and the division below needs a nonzero width.
        if (mCustomContentCallbacks == null || getWidth() == 0) {
            return;
        }
        // 1 with the custom content page fully in view, 0 from the first desktop page on.
        final float progress = Math.max(0f, Math.min(1f, 1f - (float) l / getWidth()));
        // For example, with a width of 1080 and l = 540, progress is 0.5 and the bars move 540 px
        // right. At l = 0 they move a whole width off screen, and from l = 1080 on they sit at 0.
        final float translationX = progress * getWidth();
        mLauncher.getHotseat().setTranslationX(translationX);
        mLauncher.getSearchBar().setTranslationX(translationX);
        // Clamping makes every scroll past the first desktop page give 0, so this check reports
        // that value once, not on every scroll step.
        if (progress != mLastCustomContentProgress) {
            mLastCustomContentProgress = progress;
            mCustomContentCallbacks.onScrollProgressChanged(progress);
        }
    }
}
