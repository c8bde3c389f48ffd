package com.welrovan.smart.androidx;

import android.view.View;

import com.android.launcher3.Launcher;
import com.welrovan.smart.android.beta.settings.AppSettings;

/**
 * The launcher with the app's callbacks (NexusLauncher), set as soon as the activity is made so
 * they are in place when onCreate runs. It also answers the drawer's search bar.
 */
public abstract class NexusLauncherActivity extends Launcher {

    public NexusLauncherActivity() {
        new NexusLauncher(this);
    }

    /**
     * A tap on the drawer's search bar opens search from it.
     */
    public void openSearchFromDrawer(View v) {
        showSearchView(v, true, true);
    }

    /**
     * Stores the drawer style (pages side by side, or one list) and lays the drawer out in it.
     */
    public void changeDrawerStyle(boolean horizontal) {
        AppSettings.get(this).setDrawerStyle(horizontal ? AppSettings.DrawerType.Pager : AppSettings.DrawerType.Drawer);
        getAppsView().updateDrawerStyle();
    }

    /**
     * Opens the drawer's page-transition picker. The picker (the effect list) is not part of the
     * home screen yet.
     */
    public void openDrawerEffect() {
    }

    /**
     * Opens the drawer settings. The launcher's settings screen is not part of the app yet.
     */
    public void openDrawerSettings() {
    }

    /**
     * Opens the hidden-apps settings. The launcher's settings screen is not part of the app yet.
     */
    public void openHiddenApps() {
    }

    /**
     * True while the left page covers the home screen.
     */
    public boolean isOverlayVisible() {
        return isOnCustomContent();
    }
}
