package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.ActionUtils;

/**
 * The home activity (HOME intent). The splash hands off to it. It carries out the launcher
 * actions that gestures, the left page and the wizards ask for.
 */
public class Launcher extends NexusLauncherActivity implements LauncherAction.ILauncher {

    @Override
    public Activity activity() {
        return this;
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return Launcher.class;
    }

    /**
     * True while the home menu pane shows.
     */
    @Override
    public boolean isInOverviewMode() {
        return getOverviewPanel().getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the recently used apps. There is no screen for them yet.
     */
    @Override
    public void showRecent() {
    }

    @Override
    public void openSearch() {
        showSearchView(null, true, true);
    }

    /**
     * Shows the home menu pane, with the desktop's page-transition effects.
     */
    @Override
    public void showMenu() {
        showEffects(false);
    }

    @Override
    public void showAppDrawer() {
        showAppsView();
    }

    /**
     * Lets the user pick a wallpaper app.
     */
    @Override
    public void startWallpaper() {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                getString(com.android.launcher3.R.string.wallpaper_chooser_title)));
    }

    /**
     * Frees memory and shows the result. The booster is not part of the app yet.
     */
    @Override
    public void boost() {
    }

    /**
     * Opens the theme store.
     */
    @Override
    public void startThemeSettings() {
        startActivity(new Intent(this, ThemesActivity.class));
    }

    /**
     * A new theme was applied: every view drawn from the theme pack reads it again.
     */
    @Override
    public void onNewTheme() {
        ActionUtils.reloadTheme(this);
    }

    /**
     * Opens the system settings.
     */
    @Override
    public void startSettings() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Opens the launcher's settings. The settings screen is not part of the app yet.
     */
    @Override
    public void startLauncherSettings() {
    }

    /**
     * Opens the system screen where the user grants the app's notification listener access.
     */
    @Override
    public void onNotificationAccess() {
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    /**
     * Opens the search settings. The settings screen is not part of the app yet.
     */
    @Override
    public void openSearchSettings() {
    }
}
