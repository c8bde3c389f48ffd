// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

/**
 * A banner slot. It shows nothing: every load ends in onAdLoadFailed, posted to the main thread,
 * so the caller has added the view by the time the failure arrives.
 */
public class InMobiBanner extends FrameLayout {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final long mPlacementId;
    private BannerAdEventListener mListener;
    private int mBannerWidth;
    private int mBannerHeight;
    private final Runnable mReportNoFill = this::reportNoFill;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        mPlacementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    /**
     * Width and height are only stored in this stub, while the real banner sends them, in dp, as
     * the size of the ad it requests.
     */
    public void setBannerSize(int width, int height) {
        mBannerWidth = width;
        mBannerHeight = height;
    }

    public void load() {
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
}
