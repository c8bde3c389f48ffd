/*
 * After inflation, resetLayout clears the inner CellLayout and sizes it to one row of the grid's
 * hotseat icon count. It then puts a single all-apps button in the middle column, and a tap on it
 * calls the launcher's showAppsView. The icon comes from the theme pack through the drawable
 * factory, with the bundled drawable as fallback. A new theme or grid shows only after resetLayout
 * runs again.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.graphics.DrawableFactory;

/**
 * The row at the bottom of the home screen. It holds the all-apps button in its middle cell,
 * drawn with the theme pack's all_apps icon when the pack has one.
 */
public class Hotseat extends FrameLayout {

    private final Launcher mLauncher;
    private CellLayout mContent;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.layout);
        resetLayout();
    }

    public CellLayout getLayout() {
        return mContent;
    }

    /**
     * Lays the row out again; the theme pack's icon is read anew.
     */
    void resetLayout() {
        // Clearing first leaves exactly one button, however often the reset runs.
        mContent.removeAllViews();
        final DeviceProfile grid = mLauncher.getDeviceProfile();
        mContent.setGridSize(grid.inv.numHotseatIcons, 1);

        Drawable icon = DrawableFactory.get(getContext()).getTheme().getAllAppsIcon();
        if (icon == null) {
            icon = getContext().getDrawable(R.drawable.all_apps_button_icon);
        }
        final BubbleTextView allAppsButton = new BubbleTextView(getContext());
        allAppsButton.setIcon(icon);
        allAppsButton.setContentDescription(getContext().getString(R.string.all_apps_button_label));
        // This replaces the click listener the BubbleTextView constructor set to the launcher, so
        // a tap opens all apps directly; long press still goes to the launcher.
        allAppsButton.setOnClickListener(v -> mLauncher.showAppsView());
        // Integer division picks the middle column: 5 icons give column 2, and with 4 it is also
        // column 2, just right of centre.
        mContent.addViewToCellLayout(allAppsButton, grid.inv.numHotseatIcons / 2, 0);
    }
}
