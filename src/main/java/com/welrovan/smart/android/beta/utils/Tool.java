/*
 * Shared helpers. Some pass straight through to the request service, the lock screen and launcher
 * utilities, and the others work out pixel sizes from resources.
 */
package com.welrovan.smart.android.beta.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.launcher3.Utilities;
import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;

import java.io.Closeable;

/**
 * Small shared helpers.
 */
public class Tool {

    public static boolean isNetworkAvailable(Context context) {
        return RequestServiceImpl.isNetworkAvailable(context);
    }

    /**
     * True when the package is installed for this user.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only ask whether the package exists for this user; NameNotFoundException
            // means it does not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True while this app is an enabled notification listener.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationViewController.isEnabled(context);
    }

    /**
     * Closes c, ignoring a null argument and any error on close.
     */
    public static void closeSilently(Closeable c) {
        Utilities.closeSilently(c);
    }

    /**
     * Device-independent pixels to pixels for the screen density, rounded.
     */
    public static int dp2px(int dp, Context context) {
        // The result is rounded to the nearest pixel. Example: 8 dp at density 2.625 gives 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Height of the navigation bar in pixels, from the platform dimen; 0 if the platform has none.
     */
    public static int getNavigationHeight(Activity activity) {
        // getIdentifier returns 0 when the platform defines no such dimen, which is why the result
        // falls back to 0.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
