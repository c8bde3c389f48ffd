/*
 * Shows one theme's details and adds banner and interstitial ads around the base detail screen.
 * getThemeModel picks the theme source from the intent, onLoaded then finds the ad container and
 * starts the banner and interstitial setup, onResume offers an interstitial on every second
 * resume, and onDestroy releases any banner that was created. start launches the screen for an
 * installed theme's package name.
 */
package com.welrovan.smart.android.beta.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;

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
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.InMobiManager;
import com.welrovan.smart.android.beta.utils.Tool;

public class ThemeDetailActivity extends BaseThemeDetailActivity {

    protected static final String TAG = "TAG";
    /**
     * Static, so it is shared across all instances and counts every banner load while the process
     * lives.
     */
    static int bannerCounter = 0;
    boolean set = false;
    private FrameLayout bannerParentLayout;
    private BannerView mBannerAppNext;
    private InMobiBanner mBannerInMobi;
    /**
     * Counts onResume calls for the interstitial pacing.
     */
    private int count = 0;

    public static void start(Activity activity, String pkgName) {
        Intent intent = new Intent(activity, ThemeDetailActivity.class);
        intent.putExtra("theme_package", pkgName);
        activity.startActivity(intent);
    }

    @Override
    protected void finishOnDelete() {
        finish();
    }

    @Override
    protected void onLoaded(AppModel appModel) {
        bannerParentLayout = findViewById(R.id.ad_parent);
        loadBanner();
        loadInterstitials();
    }

    @Override
    protected void onResume() {
        super.onResume();
        maybeShowInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAd();
    }

    @Override
    protected void getThemeModel(ThemeUtils.ThemeReader reader) {
        // Sources are tried in order: an installed package name, then a theme passed as JSON in
        // "THEME", then the locally stored theme. Any exception hands null to the reader.
        try {
            if (getIntent().hasExtra("theme_package")) {
                ThemeUtils.get().getThemeByPackage(getApplicationContext(), getIntent().getStringExtra("theme_package"), reader);
            } else
                reader.onTheme(getIntent().hasExtra("THEME") ? ThemeEntity.fromString(getIntent().getStringExtra("THEME")) : LocalThemeManager.getMyTheme(getApplicationContext()));
        } catch (Exception e) {
            reader.onTheme(null);
        }
    }

    private void maybeShowInterstitialAd() {
        // The first resume gives 1 and shows nothing. Returning to the screen gives 2 and shows an
        // interstitial if the network is up, and so on for every even count.
        count++;
        if ((count % 2 == 0) && Tool.isNetworkAvailable(this))
            showInterstitials();
    }

    private void loadBanner() {
        // The container is emptied before the ads flag is checked, so no old banner stays when ads
        // are off.
        bannerParentLayout.removeAllViews();
        if (!SharedValues.LAUNCHER_SHOW_ADS())
            return;
        bannerCounter++;
        if (SharedValues.SHOW_INMOBI())
            loadInMobiBanner();
        else
            loadAppNextBanner();
    }

    private void loadInMobiBanner() {
        bannerParentLayout.removeAllViews();
        mBannerInMobi = new InMobiBanner(this, com.welrovan.smart.android.beta.widget.BuildConfig.PLACEMENT_ID_BANNER);
        mBannerInMobi.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                // View changes and the fallback are run on the UI thread. The failed banner is
                // destroyed and nulled before the second banner type is tried, and that fallback
                // runs only on API 21 or later.
                runOnUiThread(() -> {
                    bannerParentLayout.removeAllViews();
                    if (mBannerInMobi != null)
                        mBannerInMobi.destroy();
                    mBannerInMobi = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        loadAppNextBanner();
                });
            }
        });


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Scales a 320x50 banner to the screen width: 1080 pixels gives a factor of 3.375, so the
        // banner is 1080 wide and 168 high (168.75 truncated).
        float density = outMetrics.widthPixels / 320.0f;
        int width = (int) (320 * density);
        int height = (int) (50 * density);
        mBannerInMobi.setBannerSize(width, height);


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

        bannerParentLayout.addView(mBannerInMobi, layoutParams);
        mBannerInMobi.load();
    }

    private void loadAppNextBanner() {
        bannerParentLayout.removeAllViews();
        // Checked again here because this method is also reached from the failure path of the
        // other banner.
        if (!SharedValues.LAUNCHER_SHOW_ADS())
            return;

        mBannerAppNext = new BannerView(this);
        mBannerAppNext.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");

        mBannerAppNext.setBannerSize(BannerSize.BANNER);

        mBannerAppNext.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError error) {
                super.onError(error);
                // On error the container is emptied so no blank banner space is left.
                bannerParentLayout.removeAllViews();
            }

            @Override
            public void onAdLoaded(String bannerId, AppnextAdCreativeType adCreativeType) {
                super.onAdLoaded(bannerId, adCreativeType);
            }
        });


        BannerAdRequest bannerAdRequest = new BannerAdRequest();
        mBannerAppNext.loadAd(bannerAdRequest);

        bannerParentLayout.setPadding(0, 0, 0, 0);
        bannerParentLayout.setBackgroundColor(Color.TRANSPARENT);
        bannerParentLayout.addView(mBannerAppNext, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL));
    }

    private void loadInterstitials() {
        if (!SharedValues.LAUNCHER_SHOW_ADS())
            return;

        // Interstitials are prepared only for the InMobi path, and showInterstitials returns false
        // otherwise because of the short-circuit on the same flag.
        if (SharedValues.SHOW_INMOBI())
            InMobiManager.instance().init(this);
    }

    private boolean showInterstitials() {
        return SharedValues.SHOW_INMOBI() && InMobiManager.instance().show(this);
    }

    private void destroyAd() {
        // Either banner may never have been created, or may have been nulled after a failed load,
        // so each is checked before it is destroyed.
        if (mBannerInMobi != null)
            mBannerInMobi.destroy();
        if (mBannerAppNext != null)
            mBannerAppNext.destroy();
    }
}
