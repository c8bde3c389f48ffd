// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.nativeads;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/**
 * Callbacks of a {@link NativeAd} load, called on the main thread. Override the ones needed.
 */
public abstract class NativeAdListener {
    public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType creativeType) {
    }

    public void onError(NativeAd nativeAd, AppnextError error) {
    }
}
