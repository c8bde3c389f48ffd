// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

/**
 * One native ad for a placement. No ad service is reachable, so every load ends in
 * onAdLoadFailed (posted to the main thread); the ad is never ready, its texts are empty, its
 * rating 0 and it has no primary view.
 */
public class InMobiNative {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final long mPlacementId;
    private NativeAdEventListener mListener;
    private final Runnable mReportNoFill = this::reportNoFill;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load(Context context) {
        mMain.removeCallbacks(mReportNoFill);
        mMain.post(mReportNoFill);
    }

    private void reportNoFill() {
        if (mListener != null) {
            mListener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.NO_FILL));
        }
    }

    /**
     * Drops the listener and any pending result.
     */
    public void destroy() {
        mMain.removeCallbacks(mReportNoFill);
        mListener = null;
    }

    public boolean isReady() {
        return false;
    }

    public float getAdRating() {
        return 0;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getAdCtaText() {
        return "";
    }

    public String getAdIconUrl() {
        return "";
    }

    /**
     * The ad's main view sized to the given width, or null when no ad is loaded.
     */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        return null;
    }

    /**
     * Opens the ad's landing page; with no ad loaded there is none.
     */
    public void reportAdClickAndOpenLandingPage() {
    }
}
