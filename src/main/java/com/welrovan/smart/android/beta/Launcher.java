package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.android.launcher3.ItemInfo;
import com.welrovan.smart.android.beta.booster.BoosterViewLock;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.wizard.CleanWizard;
import com.welrovan.smart.android.beta.wizard.DialogUtils;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;

import java.util.ArrayList;

import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.ActionUtils;

/**
 * The home activity (HOME intent). The splash hands off to it. It carries out the launcher
 * actions that gestures, the left page and the wizards ask for.
 */
public class Launcher extends NexusLauncherActivity implements LauncherAction.ILauncher {

    private boolean mWelcomed;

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
     * Opens the wallpaper picker.
     */
    @Override
    public void startWallpaper() {
        startActivity(new Intent(this, WallpaperActivity.class));
    }

    /**
     * Stops the background apps and shows the memory freed, with the rate view when a rate prompt
     * is due, else an ad.
     */
    @Override
    public void boost() {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            final long freedMb = BoosterViewLock.freeMemory(getApplicationContext());
            AppExecutors.getInstance().executeOnMainThread(() -> CleanWizard.showBoostResult(this,
                    findViewById(com.android.launcher3.R.id.booster_result),
                    getString(com.android.launcher3.R.string.boost_result_freed, freedMb),
                    CleanWizard.onCleanCompleted(this, freedMb, true)));
        });
    }

    /**
     * Once a launcher has its desktop, the welcome wizard runs: the first time it offers to make
     * this the default home, later it shows its next prompt, and it reminds with a notification
     * while this is not the default home.
     */
    @Override
    public void bindWorkspace(ArrayList<Long> orderedScreenIds, ArrayList<ItemInfo> items) {
        super.bindWorkspace(orderedScreenIds, items);
        if (mWelcomed) {
            return;
        }
        mWelcomed = true;
        if (getSharedPreferences("_welcome", MODE_PRIVATE).getLong("launch_count", 0) == 0) {
            DialogUtils.showDefaultFirstDialog(this, this, getActivityClass());
        }
        WelcomeWizard.onLoadComplete(this);
        WelcomeWizard.showNotification(this, Launcher.class, SplashActivity.class);
    }

    /**
     * The set-default reminder brings the launcher back with "setDefault": it offers to make this
     * the default home.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("setDefault", 0) == 1) {
            DialogUtils.showDefaultDialog(this, getActivityClass());
        }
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
