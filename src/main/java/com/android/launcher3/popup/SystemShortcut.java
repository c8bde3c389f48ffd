/*
 * Defines a popup action as a pair of resource ids for its icon and label, plus a per-item click
 * listener that each subclass supplies.
 */
package com.android.launcher3.popup;

import android.view.View;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

/**
 * An action the launcher offers in every icon's popup, shown with its icon and label.
 */
public abstract class SystemShortcut {

    public final int iconResId;
    public final int labelResId;

    /**
     * PopupContainer uses the two ids for the row's drawable and its text.
     */
    public SystemShortcut(int iconResId, int labelResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    /**
     * What a tap on the action does for the item.
     */
    public abstract View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo);
}
