// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

/**
 * Callbacks of an {@link InMobiBanner}, called on the main thread. Override the ones needed.
 */
public abstract class BannerAdEventListener {
    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }
}
