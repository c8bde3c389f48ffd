/*
 * Static helpers used across the launcher. They cover platform-level checks, access to the
 * launcher's preferences and wallpaper permission, quiet closing of streams, text trimming, the
 * layout direction, and a horizontal bitmap flip. Nothing keeps state except the API-level flags,
 * which are fixed when the class loads.
 */
package com.android.launcher3;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers shared across the launcher.
 */
public final class Utilities {

    /**
     * These flags are computed once from the running SDK level, so callers can test them cheaply
     * and guard calls to newer APIs with them.
     */
    public static final boolean ATLEAST_LOLLIPOP_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;

    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public static final boolean ATLEAST_NOUGAT_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;

    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Only static members are offered, so the constructor is private and no instance is ever made.
     */
    private Utilities() {
    }

    /**
     * The launcher's own shared preferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        // The file name comes from LauncherAppState. MODE_PRIVATE limits the file to this app, and
        // every call with the same key reaches the same preference store.
        return context.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    /**
     * False when a device policy or the user forbids changing the wallpaper. Before Android N
     * there is no such restriction.
     */
    public static boolean isWallpaperAllowed(Context context) {
        if (ATLEAST_NOUGAT) {
            // isSetWallpaperAllowed exists only from Android N on, which is why the ATLEAST_NOUGAT
            // check must come first.
            return WallpaperManager.getInstance(context).isSetWallpaperAllowed();
        }
        return true;
    }

    /**
     * Closes c, ignoring a null argument and any error on close.
     */
    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Nothing to do: the stream is done with either way.
            }
        }
    }

    /**
     * Trims whitespace, including no-break spaces, from both ends. Null stays null.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        // Java's trim() leaves U+00A0 in place, so it is stripped here as well.
        return s.toString().replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
    }

    /**
     * True when the resources are laid out right to left.
     */
    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A copy of the bitmap flipped left to right.
     */
    public static Bitmap mirror(Bitmap src) {
        final Matrix matrix = new Matrix();
        // A scale of -1 on x with 1 on y reverses each row of pixels and leaves the rows in order.
        matrix.preScale(-1, 1);
        // The matrix is applied over the full source rectangle. Filtering is off, because a pure
        // flip maps each pixel exactly and needs no smoothing.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }
}
