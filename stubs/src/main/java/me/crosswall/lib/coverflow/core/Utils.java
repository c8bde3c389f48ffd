// Stand-in for the coverflow pager library (me.crosswall.lib.coverflow), not the real library.
package me.crosswall.lib.coverflow.core;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size helpers for the coverflow pager.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Converts density-independent pixels to pixels, rounded.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
