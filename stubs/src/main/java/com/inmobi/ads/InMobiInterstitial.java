// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

/**
 * A full-screen ad for a placement. No ad service is reachable, so every load ends in
 * onAdLoadFailed (posted to the main thread), isReady stays false and show reports
 * onAdDisplayFailed.
 */
public class InMobiInterstitial {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final long mPlacementId;
    private final InterstitialAdEventListener mListener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        mMain.post(() -> mListener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.NO_FILL)));
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
        mMain.post(() -> mListener.onAdDisplayFailed(this));
    }
}
