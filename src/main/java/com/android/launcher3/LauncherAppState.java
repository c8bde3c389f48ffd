/*
 * Keeps one LauncherAppState for the whole process. getInstance creates it lazily under a lock on
 * the class, and getInstanceNoCreate reads it without creating it. The constructor builds the icon
 * cache first, then the model that is given that cache, then the grid profile. Last, it registers
 * the model for package changes.
 */
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.compat.LauncherAppsCompat;

/**
 * Process-wide launcher state: the application context, the apps model, the icon cache and the
 * grid. Made once, on first use, from any thread. The model hears from the system about package
 * changes from then on.
 */
public class LauncherAppState {

    /**
     * Name of the launcher's own shared preferences file.
     */
    private static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";

    /**
     * Guarded by the lock on LauncherAppState.class in both getters, so two threads racing on
     * first use still make only one instance.
     */
    private static LauncherAppState INSTANCE;

    private final Context mContext;
    private final IconCache mIconCache;
    private final LauncherModel mModel;
    /**
     * Not final, because reloadInvariantDeviceProfile swaps in a new object. Callers that already
     * fetched the old one keep it.
     */
    private InvariantDeviceProfile mInvariantDeviceProfile;

    public static LauncherAppState getInstance(final Context context) {
        synchronized (LauncherAppState.class) {
            if (INSTANCE == null) {
                // The application context is stored rather than the caller's, because the instance
                // lives as long as the process. An activity passed in is therefore never held.
                INSTANCE = new LauncherAppState(context.getApplicationContext());
            }
            return INSTANCE;
        }
    }

    /**
     * The state made already, or null before the first getInstance.
     */
    public static LauncherAppState getInstanceNoCreate() {
        synchronized (LauncherAppState.class) {
            return INSTANCE;
        }
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mIconCache = new IconCache(mContext);
        mModel = new LauncherModel(this, mIconCache, AppFilter.newInstance(mContext));
        mInvariantDeviceProfile = new InvariantDeviceProfile(mContext);
        // This is registered last, so package events only reach a model that is already fully
        // built.
        LauncherAppsCompat.getInstance(mContext).addOnAppsChangedCallback(mModel);
    }

    public Context getContext() {
        return mContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }

    /**
     * Reads the grid and icon sizes from the settings again, for the next launcher made.
     */
    public void reloadInvariantDeviceProfile() {
        mInvariantDeviceProfile = new InvariantDeviceProfile(mContext);
    }

    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }
}
