/*
 * Holds the process-wide icon factory, a ThemeFactory built lazily from the application context.
 * It also defines the base drawing methods: no initial loading, no theme pack, and icons drawn as
 * plain FastBitmapDrawables.
 */
package com.android.launcher3.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.ItemInfo;
import com.welrovan.smart.androidx.themepack.ThemeFactory;
import com.welrovan.smart.androidx.themepack.ThemePack;

/**
 * Makes the drawables the launcher shows icons with. The app's factory is the theme-pack
 * ThemeFactory, made once per process.
 */
public class DrawableFactory {

    /**
     * Guards the lazy creation in get, so that concurrent first calls build one factory.
     */
    private static final Object LOCK = new Object();
    private static ThemeFactory sInstance;

    /**
     * The app's factory. Its type is ThemeFactory so that callers reach the theme pack it holds.
     */
    public static ThemeFactory get(Context context) {
        synchronized (LOCK) {
            if (sInstance == null) {
                // Built from the application context so that the shared factory does not hold on
                // to an activity.
                sInstance = new ThemeFactory(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * Returns once what the factory draws with has loaded; this factory loads nothing.
     */
    public void ensureInitialLoadComplete() {
    }

    /**
     * The theme pack the factory draws with; this factory draws with none.
     */
    public ThemePack getTheme() {
        return null;
    }

    /**
     * The icon bitmap drawn as it is.
     */
    public FastBitmapDrawable newIcon(Bitmap icon, ItemInfo info) {
        // The item is not used here; the bitmap is wrapped as given.
        return new FastBitmapDrawable(icon);
    }
}
