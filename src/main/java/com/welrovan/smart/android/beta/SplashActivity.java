/*
 * Decides what the splash screen does before handing off to the home screen. openApplyActivity
 * either forwards a non-empty package to ApplyThemeActivity or calls apply. On first launch, apply
 * sets that package as the icon pack and applies it on the launcher worker looper, then back on
 * the UI thread may show an intro overlay; every other path ends in open. open clears the
 * first-launch flag, starts the home intent and finishes this activity.
 */
package com.welrovan.smart.android.beta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LooperExecutor;
import com.welrovan.smart.android.beta.intro.IntroLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

public class SplashActivity extends BaseSplashActivity {

    public static final String INTRO_SCREEN_DISMISSED = "launcher.intro_screen_dismissed";

    @Override
    protected void openApplyActivity(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            startActivity(new Intent(this, ApplyThemeActivity.class).putExtra("package", packageName));
            finish();
        } else {
            apply();
        }
    }

    private void apply() {
        // packageName here is the inherited field, since the parameter of openApplyActivity
        // shadows it there; a null field falls back to this app's own package.
        if (packageName == null) {
            packageName = getPackageName();
        }
        if (AppSettings.get().isAppFirstLaunch()) {
            // Called for its side effect before the icon pack is set; the returned instance is not
            // used.
            LauncherAppState.getInstance(getApplicationContext());
            CustomIconUtils.setCurrentPack(getApplicationContext(), packageName);
            // Applying the pack runs on the worker looper, and onFinish is posted back because it
            // touches views and starts activities.
            new LooperExecutor(LauncherModel.getWorkerLooper()).execute(() -> {
                CustomIconUtils.applyIconPack(getApplicationContext());
                runOnUiThread(this::onFinish);
            });
        } else {
            open();
        }
    }

    private void onFinish() {
        if (shouldShowIntroScreen() && Utilities.isWallpaperAllowed(this)) {
            showIntroScreen();
        } else {
            open();
        }
    }

    protected boolean hasDismissableIntroScreen() {
        return true;
    }

    protected boolean shouldShowIntroScreen() {
        // The dismissed flag defaults to false when absent, so a first run with the default theme
        // shows the intro.
        return hasDismissableIntroScreen() && isDefaultTheme() && !getSharedPreferences(
                LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .getBoolean(INTRO_SCREEN_DISMISSED, false);
    }

    private boolean isDefaultTheme() {
        String iconPack = AppSettings.get().getIconPack();
        // Null, empty or this app's own package all count as the default theme.
        return iconPack == null || iconPack.isEmpty() || iconPack.equals(getPackageName());
    }

    protected void showIntroScreen() {
        FrameLayout overlayLayout = findViewById(com.android.launcher3.R.id.overlay);
        // Clearing the overlay first keeps a repeated call from stacking intro views.
        overlayLayout.removeAllViews();
        overlayLayout.setVisibility(View.VISIBLE);

        View intro = IntroLayout.loadfromXML(this, overlayLayout);
        if (intro != null) {
            IntroLayout introLayout = intro.findViewById(com.android.launcher3.R.id.intro_layout);
            if (introLayout != null) {
                // open becomes the intro's completion action and the return keeps it from running
                // now; a missing layout falls through to open at once.
                introLayout.initWallpaperLayout(this, this::open);
                return;
            }
        }
        open();
    }

    private void open() {
        // Cleared before launching, so the next run of apply goes straight to open.
        AppSettings.get().setAppFirstLaunch(false);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The home intent is first limited to this package; if that start throws, the explicit
        // Launcher component is tried, and finish runs in either case.
        try {
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(intent);
        } finally {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onInit() {
        return;
    }
}
