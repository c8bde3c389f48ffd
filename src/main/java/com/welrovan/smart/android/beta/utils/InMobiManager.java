/*
 * Holds one shared InMobi interstitial for the app, loads it on demand and reuses it for up to an
 * hour after its last successful load. init and show first check the SharedValues readiness flag.
 * They call loadAd when there is no ad, the ad is not loaded, or the last success is an hour old.
 * show displays only an ad that is already loaded and ready, and reports whether it did. The
 * listener callbacks keep isInMobiLoaded and lastLoadTime in step with the SDK, and a dismissed ad
 * is reloaded on the main thread so a later show can use it.
 */
package com.welrovan.smart.android.beta.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.widget.BuildConfig;

public class InMobiManager {
    static final InMobiManager sInstance = new InMobiManager();

    private InMobiInterstitial inMobiInterstitial;
    private boolean isInMobiLoaded = false;

    private final Handler main = new Handler(Looper.getMainLooper());

    private InMobiManager() {
    }

    public static InMobiManager instance() {
        return sInstance;
    }

    /**
     * Set only in onAdLoadSucceeded; while it is still 0 the one-hour checks are true, so init and
     * show keep calling loadAd until a load succeeds.
     */
    private long lastLoadTime = 0;

    public void init(Activity activity) {
        if (!SharedValues.isInMobiReady) return;

        // 1000 * 60 * 60 is one hour in milliseconds (3,600,000); the application context is
        // passed rather than the activity itself.
        if (inMobiInterstitial == null || !isInMobiLoaded || System.currentTimeMillis() - lastLoadTime >= 1000 * 60 * 60) {
            loadAd(activity.getApplicationContext());
        }
    }

    private void runOnUiThread(Runnable runnable) {
        main.post(runnable);
    }

    private void loadAd(Context context) {
        if (!SharedValues.isInMobiReady) return;

        // A new interstitial is built only when none exists or the last success is over an hour
        // old; otherwise the existing instance is simply asked to load again.
        if (inMobiInterstitial == null || System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 60) {
            inMobiInterstitial = new InMobiInterstitial(context, BuildConfig.PLACEMENT_ID, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                    isInMobiLoaded = false;
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                    super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                    isInMobiLoaded = true;
                    lastLoadTime = System.currentTimeMillis();
                }

                @Override
                public void onAdDismissed(final InMobiInterstitial inMobiInterstitial) {
                    super.onAdDismissed(inMobiInterstitial);
                    // The loaded flag is cleared before reloading, so show will not try to display
                    // this ad until onAdLoadSucceeded sets it again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isInMobiLoaded = false;
                            inMobiInterstitial.load();
                        }
                    });
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                    super.onAdDisplayFailed(inMobiInterstitial);
                }
            });
        }
        inMobiInterstitial.load();
    }


    public boolean show(Activity activity) {
        if (!SharedValues.isInMobiReady) return false;
        boolean isShowed = false;

        // When the ad is missing, not loaded or stale, this call only starts a load and returns
        // false; the ad can be shown on a later call.
        if (inMobiInterstitial == null || !isInMobiLoaded || System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 60) {
            loadAd(activity.getApplicationContext());
            return false;
        }

        if (isInMobiLoaded && inMobiInterstitial != null) {
            // If the SDK reports not ready, false is returned and no reload is started.
            if (inMobiInterstitial.isReady()) {
                inMobiInterstitial.show();
                isShowed = true;
            }
        }
        return isShowed;
    }
}
