package com.welrovan.smart.android.beta.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The lock-screen part of a theme pack: fonts, named images and colours, and the wallpaper.
 */
public interface LockInterface {

    /**
     * Font of the lock-screen clock, or null for the default.
     */
    Typeface getTimeTypeface();

    /**
     * Font of the lock-screen date, or null for the default.
     */
    Typeface getDateTypeface();

    /**
     * The pack's bitmap for the key, or null.
     */
    Bitmap loadBitmap(String key);

    /**
     * The pack's drawable for the key, or null.
     */
    Drawable loadDrawable(String key);

    /**
     * Shows the pack's drawable for the key, or the drawable resource def when the pack has none.
     */
    void setImageDrawable(ImageView imageView, String key, int def);

    /**
     * The theme's wallpaper, or null.
     */
    Bitmap getWallpaper(Context context);

    /**
     * The pack's colour for the key, or def when it has none.
     */
    int getColor(String key, int def);
}
