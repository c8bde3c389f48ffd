/*
 * Built from the invariant profile and the current display. Pixel sizes come from its dp and sp
 * values through the display metrics, bar heights from resources, and the landscape and tablet
 * flags from the configuration. The app grid columns are copied from the invariant profile and can
 * be read again with updateAppsViewNumCols. The profile also keeps the latest window insets, which
 * the drag layer reports, and tells its listeners only when they change.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * The launcher's sizes on this screen, in pixels, worked out from the invariant grid and the
 * display. Views that depend on the window insets listen for layout changes.
 */
public class DeviceProfile {

    /**
     * Told when the launcher's layout changed (the window insets, for example).
     */
    public interface LauncherLayoutChangeListener {
        void onLauncherLayoutChanged();
    }

    public final InvariantDeviceProfile inv;

    public final int iconSizePx;
    public final int iconTextSizePx;
    /**
     * This comes from the hotseat_height resource, not from the icon size.
     */
    public final int hotseatBarSizePx;

    /**
     * Columns and icon size of the app grids (the drawer's and search's).
     */
    public int allAppsNumCols;
    /**
     * updateAppsViewNumCols resets this to iconSizePx each time it runs.
     */
    public int allAppsIconSizePx;

    private final boolean mIsLandscape;
    private final boolean mIsTablet;
    private final int mSearchBarHeightPx;
    private final Rect mInsets = new Rect();
    private final ArrayList<LauncherLayoutChangeListener> mListeners = new ArrayList<>();

    public DeviceProfile(Context context, InvariantDeviceProfile inv) {
        this.inv = inv;
        final Resources res = context.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration config = res.getConfiguration();
        // Orientation is read once, so this profile keeps the orientation it was built in.
        mIsLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The tablet test uses the smallest width, which, unlike orientation, does not change when
        // the device turns.
        mIsTablet = config.smallestScreenWidthDp >= 600;
        // The icon size converts from dp and the text size from sp, so only the label follows the
        // user's font scale. 48dp at density 2.75 gives 132px; the int cast truncates any
        // fraction.
        iconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inv.iconSize, dm);
        iconTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, inv.iconTextSize, dm);
        hotseatBarSizePx = res.getDimensionPixelSize(R.dimen.hotseat_height);
        mSearchBarHeightPx = res.getDimensionPixelSize(R.dimen.qsb_widget_height);
        updateAppsViewNumCols();
    }

    /**
     * Reads the app grids' columns from the grid again.
     */
    public void updateAppsViewNumCols() {
        allAppsNumCols = inv.numAllAppsColumns;
        allAppsIconSizePx = iconSizePx;
    }

    /**
     * A phone on its side: the bars go along the side instead of the bottom.
     */
    public boolean isVerticalBarLayout() {
        // A phone with a smallest width of 411dp held in landscape gives true; a 600dp tablet in
        // landscape gives false.
        return mIsLandscape && !mIsTablet;
    }

    /**
     * Height of the home search bar.
     */
    public int getSearchBarHeight() {
        return mSearchBarHeightPx;
    }

    public void addLauncherLayoutChangedListener(LauncherLayoutChangeListener listener) {
        // A listener added twice is stored once, so it is told once and a single remove drops it.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLauncherLayoutChangedListener(LauncherLayoutChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The window insets changed; the listeners lay themselves out again.
     */
    public void updateInsets(Rect insets) {
        // Rect equality compares values, so a repeat of the same insets tells no one.
        if (mInsets.equals(insets)) {
            return;
        }
        mInsets.set(insets);
        // The loop runs over a copy, so a listener may add or remove listeners while it is being
        // told.
        for (LauncherLayoutChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onLauncherLayoutChanged();
        }
    }
}
