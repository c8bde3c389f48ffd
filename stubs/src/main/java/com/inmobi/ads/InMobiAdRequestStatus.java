// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.ads;

/**
 * Why an ad request failed. This stand-in only ever reports that no ad was available.
 */
public class InMobiAdRequestStatus {
    static final String NO_FILL = "No ad available";

    private final String mMessage;

    InMobiAdRequestStatus(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
