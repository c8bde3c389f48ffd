// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad for a placement. No ad server is reachable, so a load never fills:
 * isAdLoaded stays false and showAd shows nothing.
 */
public class Interstitial {
    private static final String TAG = "Interstitial";

    /**
     * Called after a shown ad is closed.
     */
    public interface OnAdClosed {
        void onAdClosed();
    }

    private final Context mContext;
    private final String mPlacementId;
    private OnAdClosed mOnAdClosed;
    private String mOrientation;
    private boolean mBackButtonCanClose;

    public Interstitial(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        mOnAdClosed = onAdClosed;
    }

    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        mBackButtonCanClose = backButtonCanClose;
    }

    public void loadAd() {
        Log.i(TAG, "No ad for placement " + mPlacementId);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
        Log.i(TAG, "No ad loaded for placement " + mPlacementId);
    }

    public void destroy() {
        mOnAdClosed = null;
    }
}
