package com.android.launcher3.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents into the app store.
 */
public class PackageManagerHelper {

    /**
     * Searches the app store for the query.
     */
    public static Intent getMarketSearchIntent(Context context, String query) {
        // Uri.encode escapes the query so spaces and symbols stay inside the q parameter.
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
