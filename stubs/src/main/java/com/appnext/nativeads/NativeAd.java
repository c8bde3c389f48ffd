// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One native ad for a placement. No ad server is reachable, so every load ends in
 * onError(NO_ADS), posted to the main thread; the ad's texts stay empty and its rating "0".
 */
public class NativeAd {
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final String mPlacementId;
    private NativeAdListener mListener;
    private int mPrivacyPolicyColor;
    private int mPrivacyPolicyPosition;
    private MediaView mMediaView;
    private NativeAdView mNativeAdView;
    private List<View> mClickableViews;
    private final Runnable mReportNoFill = this::reportNoFill;

    public NativeAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setPrivacyPolicyColor(int color) {
        mPrivacyPolicyColor = color;
    }

    public void setPrivacyPolicyPosition(int position) {
        mPrivacyPolicyPosition = position;
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        mMain.removeCallbacks(mReportNoFill);
        mMain.post(mReportNoFill);
    }

    private void reportNoFill() {
        if (mListener != null) {
            mListener.onError(this, new AppnextError(AppnextError.NO_ADS));
        }
    }

    /**
     * Drops the listener and any pending result, and lets go of the views.
     */
    public void destroy() {
        mMain.removeCallbacks(mReportNoFill);
        mListener = null;
        mMediaView = null;
        mNativeAdView = null;
        mClickableViews = null;
    }

    public String getStoreRating() {
        return "0";
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getCTAText() {
        return "";
    }

    public String getIconURL() {
        return "";
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
        mNativeAdView = nativeAdView;
    }

    public void registerClickableViews(List<View> views) {
        mClickableViews = views;
    }

    public void downloadAndDisplayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }
}
