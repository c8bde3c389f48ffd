// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.core;

/**
 * Why an ad request failed. This stand-in only ever reports that no ad was available.
 */
public class AppnextError {
    public static final String NO_ADS = "No Ads";

    private final String mMessage;

    public AppnextError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
