/*
 * Contract a theme pack implements for the launcher. Each lookup is by string key and returns
 * either a caller-given default or null when the pack has nothing, so callers fall back to the
 * built-in look. The game and lock-screen parts come out as objects of their own.
 */
package com.welrovan.smart.android.beta.theme;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.welrovan.smart.android.beta.snakegame.GameView;

/**
 * What a theme pack supplies to the launcher: named colours, flags, drawables and bitmaps, the
 * game colours, the lock-screen part and the fonts.
 */
public interface ThemeInterface {

    /**
     * The pack's colour for the key, or defaultColor when it has none.
     */
    int getColor(String tag, int defaultColor);

    /**
     * The pack's flag for the key, or defBool when it has none.
     */
    boolean getBoolean(String tag, boolean defBool);

    /**
     * Background of user folders, or null.
     */
    Drawable getFolderBg();

    /**
     * The pack's drawable for the key, or null.
     */
    Drawable loadDrawable(String tag);

    /**
     * The pack's weather image of that resource name, or null.
     */
    Bitmap loadWeather(String name);

    /**
     * The pack's bitmap for the key, or null.
     */
    Bitmap loadBitmap(String name);

    /**
     * Colours and faces for the snake game, in the form GameView.setGameColor takes.
     */
    GameView.GameColor getGameColor();

    /**
     * The lock-screen part of the same pack.
     */
    LockInterface getLock();

    /**
     * Font of icon labels.
     */
    Typeface getTypeface();

    /**
     * Font of the widgets.
     */
    Typeface getWidgetTypeface();

    /**
     * Font of the widgets' dates.
     */
    Typeface getWidgetDateTypeface();
}
