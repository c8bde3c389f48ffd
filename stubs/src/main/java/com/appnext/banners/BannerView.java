// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appnext.core.AppnextError;

/**
 * A banner slot. It shows nothing: every load ends in onError(NO_ADS), posted to the main thread,
 * so the caller has added the view by the time the error arrives.
 */
public class BannerView extends FrameLayout {
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private String mPlacementId;
    private BannerSize mBannerSize = BannerSize.BANNER;
    private BannerListener mListener;
    private final Runnable mReportNoFill = this::reportNoFill;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        mBannerSize = bannerSize;
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        mMain.removeCallbacks(mReportNoFill);
        mMain.post(mReportNoFill);
    }

    private void reportNoFill() {
        if (mListener != null) {
            mListener.onError(new AppnextError(AppnextError.NO_ADS));
        }
    }

    public void destroy() {
        mMain.removeCallbacks(mReportNoFill);
        mListener = null;
    }
}
