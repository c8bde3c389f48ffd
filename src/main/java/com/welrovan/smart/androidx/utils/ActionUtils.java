/*
 * Static helpers with no state of their own. Each call goes straight to a process-wide launcher
 * object, the log or the context's resources.
 */
package com.welrovan.smart.androidx.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.welrovan.smart.androidx.themepack.ThemePack;

/**
 * Launcher-wide actions used by the settings and theme-pack code.
 */
public class ActionUtils {

    private static final String TAG = "ActionUtils";

    /**
     * Drops the loaded apps model and loads it again for every user.
     */
    public static void reload(Context context) {
        LauncherAppState.getInstance(context).getModel().forceReload();
    }

    /**
     * Records an error a theme pack caused without stopping the app; the pack is named in the
     * log.
     */
    public static void reportNonFatal(Context context, String pack, Exception e) {
        // Logs at warning level with the stack trace. Nothing is rethrown, so the caller carries
        // on.
        Log.w(TAG, "Theme pack " + pack + " has an error", e);
    }

    /**
     * How far below the top of its pane a search box sits, as the drawer's does.
     */
    public static int getAllAppsQsbTopOffset(Context context) {
        // getDimensionPixelSize rounds the dimension to whole pixels for the current display.
        return context.getResources().getDimensionPixelSize(R.dimen.all_apps_qsb_top_offset);
    }

    /**
     * Tells the views that draw theme-pack content to read it again.
     */
    public static void reloadTheme(Context context) {
        // LocalBroadcastManager delivers only within this process. sendBroadcast posts the
        // delivery to the main thread instead of running receivers before it returns.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ThemePack.ACTION_THEME_CHANGED));
    }
}
