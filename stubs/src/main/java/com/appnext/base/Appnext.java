// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK entry point: keeps the application context and the parameters (such as "consent") that
 * ad requests would carry.
 */
public class Appnext {
    private static final Map<String, String> sParams = new HashMap<>();
    private static Context sContext;

    private Appnext() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setParam(String key, String value) {
        synchronized (sParams) {
            sParams.put(key, value);
        }
    }
}
