/*
 * Wraps the system LauncherApps service in one process-wide instance, made lazily from the
 * application context. Callers list a package's launchable activities per user profile and
 * register a callback for package changes.
 */
package com.android.launcher3.compat;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import java.util.List;

/**
 * Reads launchable activities of any user profile through LauncherApps.
 */
public class LauncherAppsCompat {

    /**
     * Created under the class lock on the first getInstance call and kept for the life of the
     * process.
     */
    private static LauncherAppsCompat sInstance;

    private final LauncherApps mLauncherApps;

    public static LauncherAppsCompat getInstance(Context context) {
        synchronized (LauncherAppsCompat.class) {
            if (sInstance == null) {
                // The application context is stored so that the shared instance does not hold on
                // to the caller's activity.
                sInstance = new LauncherAppsCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private LauncherAppsCompat(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * The MAIN/LAUNCHER activities of the package for the user; a null package lists those of
     * every package.
     */
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        return mLauncherApps.getActivityList(packageName, user);
    }

    /**
     * The callback hears, on the main thread, when packages of any user profile are added,
     * changed or removed.
     */
    public void addOnAppsChangedCallback(LauncherApps.Callback callback) {
        // A new Handler on the main looper is made for each registration.
        mLauncherApps.registerCallback(callback, new Handler(Looper.getMainLooper()));
    }
}
