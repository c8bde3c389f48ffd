/*
 * Answers pinned-shortcut queries for one package and user through one shared instance that holds
 * the LauncherApps service. A query returns an empty list instead of throwing whenever shortcuts
 * cannot be read: on an older platform, without host permission, when the platform call throws, or
 * when it returns null. Each platform ShortcutInfo found comes back wrapped in a
 * ShortcutInfoCompat.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.util.Log;

import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads app shortcuts through LauncherApps. Only the default home app may do so; for any other
 * app, and before Android 7.1, every query gives an empty list.
 */
public class DeepShortcutManager {

    private static final String TAG = "DeepShortcutManager";

    private static DeepShortcutManager sInstance;

    private final LauncherApps mLauncherApps;

    /**
     * The lock on the class means concurrent first calls build only one instance. The application
     * context is taken so the long-lived instance holds that context and not the caller's.
     */
    public static DeepShortcutManager getInstance(Context context) {
        synchronized (DeepShortcutManager.class) {
            if (sInstance == null) {
                sInstance = new DeepShortcutManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private DeepShortcutManager(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * The shortcuts of the package that the user pinned, for that user.
     */
    public List<ShortcutInfoCompat> queryForPinnedShortcuts(String packageName, UserHandle user) {
        // The version check comes first, so the LauncherApps shortcut calls are only reached where
        // the platform has them. The permission check avoids a SecurityException in the usual
        // case.
        if (!Utilities.ATLEAST_NOUGAT_MR1 || !mLauncherApps.hasShortcutHostPermission()) {
            return Collections.emptyList();
        }
        final LauncherApps.ShortcutQuery q = new LauncherApps.ShortcutQuery();
        // FLAG_MATCH_PINNED alone limits the result to pinned shortcuts, so dynamic and manifest
        // shortcuts that are not pinned are left out.
        q.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        q.setPackage(packageName);

        final List<ShortcutInfo> shortcutInfos;
        try {
            shortcutInfos = mLauncherApps.getShortcuts(q, user);
        } catch (SecurityException | IllegalStateException e) {
            // Thrown when this app stopped being the default home app since the check above, or
            // while the user is locked.
            Log.e(TAG, "Failed to query for shortcuts", e);
            return Collections.emptyList();
        }
        if (shortcutInfos == null) {
            return Collections.emptyList();
        }
        // The list is sized to the platform result and keeps its order, one wrapper per shortcut.
        final List<ShortcutInfoCompat> result = new ArrayList<>(shortcutInfos.size());
        for (ShortcutInfo info : shortcutInfos) {
            result.add(new ShortcutInfoCompat(info));
        }
        return result;
    }
}
