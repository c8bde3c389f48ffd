// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/**
 * Callbacks of a {@link BannerView} load, called on the main thread. Override the ones needed.
 */
public abstract class BannerListener {
    public void onAdLoaded(String bannerId, AppnextAdCreativeType creativeType) {
    }

    public void onError(AppnextError error) {
    }
}
