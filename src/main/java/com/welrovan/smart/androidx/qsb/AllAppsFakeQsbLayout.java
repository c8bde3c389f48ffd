/*
 * Search bar row shown in the all-apps drawer, built on a FrameLayout. A click on the search bar
 * opens search through the activity only while canOpenSearch is true. Its buttons are tinted from
 * the theme, switch the drawer between horizontal and vertical styles, and open a popup menu of
 * drawer actions. addOnScrollRangeChangeListener derives a scroll range from hotseat layout
 * changes. A spring on translationY is exposed for flings, and the view registers itself as a
 * layout-change listener only while it is attached to a window.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.allapps.AllAppsRecyclerView;
import com.android.launcher3.allapps.SearchUiManager;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.LeanSettings;

public class AllAppsFakeQsbLayout extends FrameLayout implements DeviceProfile.LauncherLayoutChangeListener {
    protected final NexusLauncherActivity mActivity;
    private final float mStartY;
    private final SpringAnimation mSpring;
    private AllAppsRecyclerView mRecyclerView;
    private boolean canOpenSearch = true;

    public AllAppsFakeQsbLayout(final Context context) {
        this(context, null);
    }

    public AllAppsFakeQsbLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsFakeQsbLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The host activity must be a NexusLauncherActivity, or this cast throws.
        mActivity = (NexusLauncherActivity) Launcher.getLauncher(context);
        mStartY = 0;
        setTranslationY(Math.round(mStartY));
        // The final argument is the spring's final position. Since mStartY is 0, the property
        // reads and writes translationY unchanged apart from rounding; for example a value of 12.6
        // sets translationY to 13.
        mSpring = new SpringAnimation(this,
                new FloatPropertyCompat<AllAppsFakeQsbLayout>("allAppsQsbLayoutSpringAnimation") {
                    @Override
                    public float getValue(final AllAppsFakeQsbLayout object) {
                        return object.getTranslationY() + mStartY;
                    }

                    @Override
                    public void setValue(final AllAppsFakeQsbLayout object,
                                         final float value) {
                        object.setTranslationY(Math.round(mStartY + value));
                    }
                }, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The flag is read at click time, so enableOpenSearch takes effect without registering the
        // listener again.
        findViewById(R.id.apps_customize_search_bar).setOnClickListener(view -> {
            if (canOpenSearch) mActivity.openSearchFromDrawer(view);
        });
        // Called here because it looks up child views that exist only after inflation.
        updateColor();
    }

    public void addOnScrollRangeChangeListener(final SearchUiManager.OnScrollRangeChangeListener listener) {
        // Recomputed on every hotseat layout pass; nothing is reported while the overlay is
        // visible. Each call registers one more listener.
        mActivity.getHotseat().addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mActivity.isOverlayVisible()) return;

            if (mActivity.getDeviceProfile().isVerticalBarLayout()) {
                // In the vertical bar layout the hotseat's bottom edge is used directly as the
                // range.
                listener.onScrollRangeChanged(bottom);
            } else {
                // For example, with bottom 2000, bottom margin 100, top margin 40, translation 0
                // and widget height 60, the range is 1800. The layout params must be
                // MarginLayoutParams.
                final int totalScrollRange = bottom - getBottomMargin(mActivity)
                        - ((MarginLayoutParams) getLayoutParams()).topMargin
                        - (int) getTranslationY()
                        - getResources().getDimensionPixelSize(R.dimen.qsb_widget_height);
                listener.onScrollRangeChanged(totalScrollRange);
            }
        });
    }

    private static int getBottomMargin(Launcher launcher) {
        final Rect padding = launcher.getDragLayer().getInsets();
        final Resources res = launcher.getResources();
        final int qsbHotSeatBottomMargin = res.getDimensionPixelSize(R.dimen.qsb_hotseat_bottom_margin);
        final int qsbHotSeatBottomMarginHw = res.getDimensionPixelSize(
                R.dimen.qsb_hotseat_bottom_margin_hw);
        // Uses the drag layer's bottom inset when it is nonzero and the hardware margin otherwise;
        // for example a margin of 16 with inset 0 and a hardware margin of 24 gives 40, while an
        // inset of 48 gives 64.
        return qsbHotSeatBottomMargin + (padding.bottom == 0 ? qsbHotSeatBottomMarginHw : padding.bottom);
    }

    public void enableOpenSearch(boolean state) {
        canOpenSearch = state;
    }

    /**
     * In the vertical bar layout this reads mRecyclerView, so initialize must have run first.
     */
    protected int getWidth(final int width) {
        int availableWidth;
        if (mActivity.getDeviceProfile().isVerticalBarLayout()) {
            availableWidth = width - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight();
        } else {
            final CellLayout cellLayout = mActivity.getHotseat().getLayout();
            availableWidth = width - cellLayout.getPaddingLeft() - cellLayout.getPaddingRight();
        }
        return availableWidth;
    }

    public void initialize(AllAppsRecyclerView mAppsRecyclerView) {
        // Only the top padding is replaced, with the extra search padding; the left, right and
        // bottom paddings are kept.
        mAppsRecyclerView.setPadding(mAppsRecyclerView.getPaddingLeft(),
                getResources().getDimensionPixelSize(R.dimen.all_apps_extra_search_padding),
                mAppsRecyclerView.getPaddingRight(),
                mAppsRecyclerView.getPaddingBottom()
        );
        mAppsRecyclerView.setVerticalFadingEdgeEnabled(true);
        mRecyclerView = mAppsRecyclerView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so the profile does not keep a detached
        // view.
        mActivity.getDeviceProfile().addLauncherLayoutChangedListener(this);
    }

    private void updateColor() {
        // Colour 0 makes the row's background transparent.
        setBackgroundColor(0);
        int tint = ThemeSettings.get().getPagerSearchTint();
        ImageButton button = findViewById(R.id.drawer_mode);
        ImageButton moreButton = findViewById(R.id.search_more);
        ImageButton imButton = findViewById(R.id.im_search_icon);
        button.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        // The icon shows the style a tap switches to: horizontal shows the list icon, and after a
        // tap the grid icon shows for the vertical style.
        button.setImageResource(LeanSettings.isDrawerHorizontal(mActivity) ? R.drawable.ic_view_as_list : R.drawable.ic_view_as_grid);
        button.setOnClickListener(v -> {
            // The setting is read at each tap instead of being cached, so the icon follows the
            // stored style.
            boolean isHorizontal = LeanSettings.isDrawerHorizontal(mActivity);
            button.setImageResource(isHorizontal ? R.drawable.ic_view_as_grid : R.drawable.ic_view_as_list);
            mActivity.changeDrawerStyle(!isHorizontal);
        });
        moreButton.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        imButton.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        ((TextView)findViewById(R.id.tv_search_hint)).setTextColor(tint);
        moreButton.setOnClickListener(this::showOptions);
    }

    private void showOptions(View buttonWrapper) {
        PopupMenu popupMenu = new PopupMenu(mActivity, buttonWrapper);
        popupMenu.inflate(R.menu.app_drawer_style);
        // The drawer effect item's visibility is set only outside the vertical bar layout;
        // otherwise it keeps its inflated state.
        if (!mActivity.getDeviceProfile().isVerticalBarLayout()) {
            boolean isHorizontal = LeanSettings.isDrawerHorizontal(mActivity);
            popupMenu.getMenu().findItem(R.id.drawer_effect).setVisible(isHorizontal);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.drawer_effect) {
                    mActivity.openDrawerEffect();
                    return true;
                } else if (id == R.id.drawer_settings) {
                    mActivity.openDrawerSettings();
                    return true;
                } else if (id == R.id.drawer_hideapps) {
                    mActivity.openHiddenApps();
                    return true;
                }
                // Returning false for other ids leaves the click unconsumed.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        mActivity.getDeviceProfile().removeLauncherLayoutChangedListener(this);
        super.onDetachedFromWindow();
    }

    public void preDispatchKeyEvent(final KeyEvent event) {
    }

    public void reset() {
        useAlpha(0);
    }

    private void useAlpha(int alpha) {
    }

    public void refreshSearchResult() {
    }

    /**
     * The returned spring drives translationY through the property set up in the constructor.
     */
    public SpringAnimation getSpringForFling() {
        return mSpring;
    }

    @Override
    public void onLauncherLayoutChanged() {
    }
}
