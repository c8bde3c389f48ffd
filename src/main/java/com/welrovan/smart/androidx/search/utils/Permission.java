/*
 * Checks READ_CONTACTS through PermisssionUtils.hasPermission. askContactPermission has an empty
 * body, so calling it changes no state, and the check stays false until the user grants the
 * permission.
 */
package com.welrovan.smart.androidx.search.utils;

import android.Manifest;
import android.content.Context;

import com.welrovan.smart.android.beta.utils.PermisssionUtils;

/**
 * The contacts permission the search pane's contacts need.
 */
public class Permission {

    public static boolean checkContactPermission(Context context) {
        return PermisssionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Called by the contacts loader, off the main thread, when it may not read contacts. The
     * search pane's prompt row (RecommendAdSection) is what asks the user, so nothing is shown
     * from here.
     */
    public static void askContactPermission() {
    }
}
