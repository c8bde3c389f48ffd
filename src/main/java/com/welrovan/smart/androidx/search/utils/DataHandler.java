package com.welrovan.smart.androidx.search.utils;

import android.content.Context;

/**
 * Owns the search pane's data providers (apps, contacts, settings, web search) for the whole
 * process. The search pane connects them when it opens; after a theme change they are
 * disconnected so that the next search loads app icons and labels afresh.
 */
public class DataHandler {

    private static DataHandler sInstance;

    private final Context mContext;

    public static DataHandler get(Context context) {
        synchronized (DataHandler.class) {
            if (sInstance == null) {
                sInstance = new DataHandler(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private DataHandler(Context context) {
        mContext = context;
    }

    /**
     * Destroys the connected providers. Only the search pane connects providers, so until it has
     * been opened there are none and this does nothing.
     */
    public void disconnectAll() {
        // No provider is connected before the search pane's connectAll, which comes with the
        // search pane itself.
    }
}
