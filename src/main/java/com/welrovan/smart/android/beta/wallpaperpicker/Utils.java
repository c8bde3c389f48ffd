/*
 * Closes a stream and ignores a null argument or an IOException on close.
 */
package com.welrovan.smart.android.beta.wallpaperpicker;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the wallpaper picker.
 */
public class Utils {

    /**
     * Closes c, ignoring a null argument and any error on close.
     */
    public static void closeSilently(Closeable c) {
        // Null is allowed, so callers can pass a stream that failed to open.
        if (c == null) return;
        try {
            // Only IOException is caught, so a runtime exception from close still propagates.
            c.close();
        } catch (IOException t) {
            // The stream is done with either way.
        }
    }
}
