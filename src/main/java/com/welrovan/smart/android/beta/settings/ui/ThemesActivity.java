/*
 * An activity built on the theme collection screen that makes sure storage permission is settled
 * before setup, offers a recommended theme at most once a day, and places banner and interstitial
 * ads. onCreate either asks for permission or calls init. init opens the "_theme" preferences,
 * binds the ad container and starts interstitial loading; contentLoaded then loads a banner,
 * InMobi first when enabled and Appnext as the fallback. Returning from a child activity shows an
 * interstitial on every second return. Static timestamps hold a banner and interstitial throttle
 * that all instances share.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.gcm.ThemeNotificationReceiver;
import com.welrovan.smart.android.beta.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.InMobiManager;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.BuildConfig;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.beta.wizard.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemesActivity extends ThemesCollectionActivity {
    protected static final String TAG = "TAG";
    /**
     * Shared by all instances; incremented by each loadBanner call that gets past the ads switch.
     */
    static int bannerCounter = 0;

    private static long lastAdMobBannerAdTimeError = 0;


    private static long lastAdMobBannerAdTime = 0;


    /**
     * After a recorded error, returns true only once more than five minutes have passed since it;
     * otherwise more than two minutes must have passed since the last load. Example: an error at T
     * gives false at T+4 min and true at T+6 min. With both timestamps still zero, the time since
     * the epoch is huge, so the first query returns true.
     */
    static boolean shouldShowAdMobInterstitial() {
        if (lastAdMobInterstitialAdTimeError > 0) {
            if (System.currentTimeMillis() - lastAdMobInterstitialAdTimeError > (5 * 60 * 1000)) {
                return true;
            } else {
                return false;
            }
        }
        if (System.currentTimeMillis() - lastAdMobInterstitialAdTime > (2 * 60 * 1000)) {
            return true;
        } else {
            return false;
        }
    }

    private static long lastAdMobInterstitialAdTime = 0;
    private static long lastAdMobInterstitialAdTimeError = 0;

    /**
     * Clearing the error time matters, because while it is non-zero the two-minute load rule is
     * skipped entirely.
     */
    static void setAdMobInterstitialLoaded() {
        lastAdMobInterstitialAdTimeError = 0;
        lastAdMobInterstitialAdTime = System.currentTimeMillis();
    }

    /**
     * Leaves the load time alone, so the five-minute error window alone decides the next answer.
     */
    static void setAdMobInterstitialError() {
        lastAdMobInterstitialAdTimeError = System.currentTimeMillis();
    }

    /**
     * Same rule as the interstitial check, but it uses the banner timestamps.
     */
    static boolean shouldShowAdMobBanner() {
        if (lastAdMobBannerAdTimeError > 0) {
            if (System.currentTimeMillis() - lastAdMobBannerAdTimeError > (5 * 60 * 1000)) {
                return true;
            } else {
                return false;
            }
        }
        if (System.currentTimeMillis() - lastAdMobBannerAdTime > (2 * 60 * 1000)) {
            return true;
        } else {
            return false;
        }
    }

    static void setAdMobBannerLoaded() {
        lastAdMobBannerAdTime = System.currentTimeMillis();
        lastAdMobBannerAdTimeError = 0;
    }

    static void setAdMobBannerError() {
        lastAdMobBannerAdTimeError = System.currentTimeMillis();
    }

    /**
     * Incremented on each contentLoaded call before the check there, and also read in onStart.
     */
    private int counting = 1;
    private boolean openAdShowing = false;
    /**
     * Set only when the dialog's continue button actually started a request; onResume reads it
     * once and clears it.
     */
    private boolean permissionRequested = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermisssionUtils after the base class has handled it.
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void contentLoaded() {
        // Incremented before the early-return check, so every call is counted whether or not the
        // banner loads.
        counting++;
        if (openAdShowing && counting < 2) {
            return;
        }
        super.contentLoaded();
        loadBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Screens opened with the "from_theme" extra skip this start-up check.
        if (getIntent().hasExtra("from_theme")) {
            return;
        }
        if (bannerParentLayout != null && counting < 2 && findViewById(R.id.loading_parent).getVisibility() == View.VISIBLE
                && getApplication() == null) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from a child activity counts toward the alternation in
        // maybeShowInterstitialAd.
        maybeShowInterstitialAd();
    }

    private SharedPreferences mPreferences;

    @Override
    protected void onDestroy() {
        try {
            getApplication();
        } catch (Exception ignored) {
        }
        super.onDestroy();
        // Releases the banners and the interstitial after base teardown, so their SDK resources do
        // not outlive the activity.
        destroyAd();
    }

    /**
     * The dialog cannot be cancelled, so the user must either continue or leave. "Not now"
     * finishes the activity, so the screen never runs init without a decision.
     */
    public void requestPermission() {
        if (!PermisssionUtils.shouldAskPermission()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_dialog_title_other)
                .setCancelable(false)
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    if (PermisssionUtils.onWallpaperPermission(this)) {
                        permissionRequested = true;
                    }
                })
                .setNegativeButton(R.string.btn_not_now, (dialog, which) -> {
                    finish();
                })
                .create()
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The system permission prompt pauses and resumes the activity, so the outcome is checked
        // here. Granted leads to init(null) and refused to finish. The API-level limit matches the
        // one in onCreate.
        if (permissionRequested && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionRequested = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                init(null);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage permission is checked only below API 33; in every other case init runs straight
        // away with the saved state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && PermisssionUtils.shouldAskPermission() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            init(savedInstanceState);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // onLoadCompleted uses these preferences for its recommendation schedule.
        mPreferences = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);

        ThemeNotificationReceiver.initNotification(this, false);

        // Must be bound before contentLoaded reaches loadBanner, which calls removeAllViews on it
        // without a null check.
        bannerParentLayout = findViewById(R.id.ad_parent);
        loadInterstitials();
    }

    @Override
    protected void onLoadCompleted(boolean loadFlag) {
        super.onLoadCompleted(loadFlag);

        if (getIntent().hasExtra("from_theme")) {
            return;
        }
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Reloaded here because init may not have run yet, for example while permission is still
        // pending.
        if (mPreferences == null) {
            mPreferences = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE);
        }
        long lastTime = mPreferences.getLong("time_theme_dialog", 0);

        if (lastTime == 0) {
            mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis()).apply();
            return;
        } else if (System.currentTimeMillis() - lastTime <= 24 * 60 * 60 * 1000) {
            return;
        }
        if (!Tool.isNetworkAvailable(this)) {
            return;
        }
        // Copies the stored set into a new list, because the set that getStringSet returns must
        // not be changed in place.
        List<String> packagesRecommended = new ArrayList<>(mPreferences.getStringSet("packages_recommeded", new TreeSet<>()));
        ThemeUtils.get().getRecommendTheme(getApplicationContext(), packagesRecommended, entity -> {
            // Installed themes leave the timestamp unchanged, so the check runs again on the next
            // load.
            if (entity.isInstalled()) {
                return;
            }
            packagesRecommended.add(entity.getPackageName());
            DialogUtils.showNewThemeDialog(this, entity, entity.getIcon(), entity.getPromo());
            // The timestamp and the package set are written together only after the dialog has
            // been shown.
            mPreferences.edit()
                    .putLong("time_theme_dialog", System.currentTimeMillis())
                    .putStringSet("packages_recommeded", new HashSet<>(packagesRecommended))
                    .apply();
        });
    }

    private int count = 0;

    /**
     * Pre-increment makes the 2nd, 4th, 6th… calls try to show an ad. If nothing can be shown, the
     * Appnext interstitial is reloaded for the next even call.
     */
    private void maybeShowInterstitialAd() {
        if (++count % 2 == 0) {
            if (Tool.isNetworkAvailable(this)) {
                if (!showInterstitials()) {
                    loadAppNextInterstitials();
                }
            }
        }
    }

    private void loadBanner() {

        // The container is cleared before the ads switch is checked, so an old banner is removed
        // even when ads are off.
        bannerParentLayout.removeAllViews();
        if (!SharedValues.LAUNCHER_SHOW_ADS()) {
            return;
        }
        bannerCounter++;

        if (SharedValues.SHOW_INMOBI()) {
            loadInMobiBanner();
        } else {
            loadAppNextBanner();
        }
    }

    private InMobiBanner mBannerInMobi;

    /**
     * Any earlier InMobi banner is destroyed before it is replaced, so only one is ever attached.
     */
    private void loadInMobiBanner() {

        bannerParentLayout.removeAllViews();
        if (mBannerInMobi != null) {
            mBannerInMobi.destroy();
        }

        mBannerInMobi = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);
        mBannerInMobi.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);

                // Runs on the UI thread because it touches views. On Lollipop and later the failed
                // InMobi slot falls back to an Appnext banner.
                runOnUiThread(() -> {
                    bannerParentLayout.removeAllViews();
                    if (mBannerInMobi != null) {
                        mBannerInMobi.destroy();
                    }
                    mBannerInMobi = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        loadAppNextBanner();
                    }
                });
            }
        });

        // Scale the 320x50 banner to the full screen width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Scales from a 320-unit base to the real width. Example: 1080 px gives a factor of 3.375,
        // a width of 1080 and a height of 168 (168.75 truncated).
        float density = outMetrics.widthPixels / 320f;
        int width = (int) (320 * density);
        int height = (int) (50 * density);
        mBannerInMobi.setBannerSize(width, height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        bannerParentLayout.addView(mBannerInMobi, lp);
        mBannerInMobi.load();
    }


    private BannerView mBannerAppNext;

    private void loadAppNextBanner() {
        bannerParentLayout.removeAllViews();
        // Checked again because this method is also reached from the InMobi failure callback.
        if (!SharedValues.LAUNCHER_SHOW_ADS()) {
            return;
        }
        if (mBannerAppNext != null) {
            mBannerAppNext.destroy();
        }
        mBannerAppNext = new BannerView(this);
        mBannerAppNext.setPlacementId("YOUR_APPNEXT_BANNER_PLACEMENT_ID");
        mBannerAppNext.setBannerSize(BannerSize.BANNER);
        mBannerAppNext.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                // A failed Appnext load empties the container rather than leaving an empty view in
                // it.
                bannerParentLayout.removeAllViews();

            }

            @Override
            public void onAdLoaded(String bannerID, AppnextAdCreativeType type) {
                super.onAdLoaded(bannerID, type);

            }
        });
        mBannerAppNext.loadAd(new BannerAdRequest());
        // dpToPx(0) is 0, so any padding left on the container is reset.
        int padding = dpToPx(0);
        bannerParentLayout.setPadding(padding, padding, padding, padding);
        bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
        bannerParentLayout.addView(mBannerAppNext, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

    }

    private void loadInterstitials() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) {
            return;
        }
        loadOtherInterstitial();
    }

    private Interstitial interstitialAppNext;
    /**
     * InMobiManager is prepared when InMobi is enabled. The Appnext interstitial is created only
     * on Lollipop and later, and its close callback reloads it so a fresh ad is ready for the next
     * show.
     */
    private void loadOtherInterstitial() {
        if (SharedValues.SHOW_INMOBI()) {
            InMobiManager.instance().init(this);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        interstitialAppNext = new Interstitial(this, "YOUR_APPNEXT_INTERSTITIAL_PLACEMENT_ID");
        interstitialAppNext.setOnAdClosedCallback(() -> interstitialAppNext.loadAd());
        interstitialAppNext.setOrientation("portrait");
        interstitialAppNext.setBackButtonCanClose(true);
        interstitialAppNext.loadAd();
    }

    private void loadAppNextInterstitials() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) {
            return;
        }
        // Reloads only when no ad is ready, so a loaded ad is never thrown away.
        if (interstitialAppNext != null && !interstitialAppNext.isAdLoaded()) {
            interstitialAppNext.loadAd();
        }
    }

    /**
     * Tries InMobi first and then a loaded Appnext ad. A false result makes the caller reload
     * Appnext.
     */
    private boolean showInterstitials() {

        if (SharedValues.SHOW_INMOBI() && InMobiManager.instance().show(this)) {

            return true;
        }

        if (interstitialAppNext != null && interstitialAppNext.isAdLoaded()) {
            interstitialAppNext.showAd();
            return true;
        }
        Log.i(TAG, "Unable to show interstitial ad content, InterstitialAd instance is null.");
        return false;
    }

    /**
     * Each object is null-checked because creating it depends on the SDK level, the ad switches
     * and the permission path.
     */
    private void destroyAd() {
        if (mBannerInMobi != null) {
            mBannerInMobi.destroy();
        }
        if (interstitialAppNext != null) {
            interstitialAppNext.destroy();
        }
        if (mBannerAppNext != null) {
            mBannerAppNext.destroy();
        }
    }

    private FrameLayout bannerParentLayout;


    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, for example 8 dp at a density of 2.75 gives 22 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

}
