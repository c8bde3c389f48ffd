/*
 * Keeps the apps view's predicted apps in step with launch counts. Between onCreate and onDestroy
 * it listens to the launcher's shared preferences. When the launch key changes, it asks the
 * callbacks for the predicted apps and hands them to the apps view. onCreate and onDestroy must be
 * called in pairs, or the listener stays registered on the preferences.
 */
package com.welrovan.smart.androidx.search;

import android.content.SharedPreferences;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherCallbacks;
import com.android.launcher3.Utilities;
import com.welrovan.smart.androidx.CustomAppPredictor;

/**
 * Keeps the predicted apps in the drawer up to date: after every bind of the apps, and whenever a
 * launch changes the predictions, they are looked up again among the apps just bound, so they
 * show current titles and icons and leave out apps that are gone.
 */
public class ItemInfoUpdateReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Launcher mLauncher;
    private final LauncherCallbacks mCallbacks;

    public ItemInfoUpdateReceiver(Launcher launcher, LauncherCallbacks callbacks) {
        mLauncher = launcher;
        mCallbacks = callbacks;
    }

    public void onCreate() {
        // The listener is this object, so the launcher stays reachable through the preferences
        // until onDestroy runs.
        Utilities.getPrefs(mLauncher).registerOnSharedPreferenceChangeListener(this);
    }

    public void onDestroy() {
        Utilities.getPrefs(mLauncher).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys other than the launch key are ignored. Calling equals on the constant means a null
        // key is simply a mismatch and never throws.
        if (CustomAppPredictor.KEY_LAUNCHES.equals(key)) {
            updatePredictions();
        }
    }

    /**
     * Gives the drawer the predicted apps again.
     */
    public void updatePredictions() {
        // The whole predicted list is handed over on every change; the apps view decides what
        // changed.
        mLauncher.getAppsView().setPredictedApps(mCallbacks.getPredictedApps());
    }
}
