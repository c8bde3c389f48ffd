/*
 * Compares the stored drawer style with the Pager type's value, so any other stored value, known
 * or not, counts as the vertical list.
 */
package com.welrovan.smart.androidx.utils;

import android.content.Context;

import com.welrovan.smart.android.beta.settings.AppSettings;

/**
 * Launcher settings read in more than one place, worked out from AppSettings.
 */
public class LeanSettings {

    /**
     * True when the app drawer shows its apps on pages side by side (the Pager style); false when
     * it is one list scrolled up and down.
     */
    public static boolean isDrawerHorizontal(Context context) {
        return AppSettings.get(context).getDrawerStyle() == AppSettings.DrawerType.Pager.getValue();
    }
}
