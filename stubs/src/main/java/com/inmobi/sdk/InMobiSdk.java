// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * SDK entry point. No ad service is reachable, so initialisation always fails: the listener gets
 * an error, posted to the main thread.
 */
public class InMobiSdk {

    /**
     * Told how initialisation ended; error is null on success.
     */
    public interface InitializationListener {
        void onInitializationComplete(Exception error);
    }

    private InMobiSdk() {
    }

    /**
     * The account id and consent are ignored here, while the real init uses both to set up the
     * SDK.
     */
    public static void init(Context context, String accountId, JSONObject consent, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationComplete(new Exception("Ad service not available")));
    }
}
