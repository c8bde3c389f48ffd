/*
 * Reads the user's grid and size settings once, when the object is constructed, into final fields;
 * a later settings change needs a new instance.
 */
package com.android.launcher3;

import android.content.Context;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;

/**
 * The grid and icon size the user chose, the same on every screen size: counts from AppSettings,
 * falling back to the app's defaults in SharedValues while the user has chosen none.
 */
public class InvariantDeviceProfile {

    /**
     * Desktop grid.
     */
    public final int numRows;
    public final int numColumns;

    /**
     * Cells of the hotseat; as many as desktop columns.
     */
    public final int numHotseatIcons;

    /**
     * Grid of one page of the app drawer, and its columns when it is one list.
     */
    public final int numAllAppsRows;
    public final int numAllAppsColumns;

    /**
     * Icon size in dp and label size in sp, with the user's size modifiers applied.
     */
    public final float iconSize;
    public final float iconTextSize;

    public InvariantDeviceProfile(Context context) {
        final AppSettings settings = AppSettings.get(context);
        // A count of 0 or below counts as unset. A desktop column setting of 0 falls back to
        // SharedValues.numColumns, while a setting of 5 gives 5 columns and, through
        // numHotseatIcons, 5 hotseat cells.
        numColumns = settings.getDesktopColumnCount() > 0 ? settings.getDesktopColumnCount() : SharedValues.numColumns;
        numRows = settings.getDesktopRowCount() > 0 ? settings.getDesktopRowCount() : SharedValues.numRows;
        numHotseatIcons = numColumns;
        numAllAppsColumns = settings.getDrawerColumnCount() > 0 ? settings.getDrawerColumnCount() : SharedValues.allAppsNumCols;
        numAllAppsRows = settings.getDrawerRowCount() > 0 ? settings.getDrawerRowCount() : SharedValues.allAppsNumRows;
        // Sizes are scaled, not replaced. A modifier of 1.2 gives 1.2 times the base size; a
        // modifier of 1 keeps the default.
        iconSize = SharedValues.iconSizeBase * settings.getIconSizeModifier();
        iconTextSize = SharedValues.baseTextSize * settings.getIconTextSizeModifier();
    }
}
