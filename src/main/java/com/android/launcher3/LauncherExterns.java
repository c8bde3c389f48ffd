package com.android.launcher3;

/**
 * What the launcher activity offers to the code that extends it.
 */
public interface LauncherExterns {

    /**
     * The callbacks receive the launcher's lifecycle and bind events from then on.
     */
    void setLauncherCallbacks(LauncherCallbacks callbacks);
}
