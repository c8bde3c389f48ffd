/*
 * Built in two steps: loadfromXML inflates layout_intro into the overlay, then initWallpaperLayout
 * wires its two buttons. Both buttons end in dismiss, which stores the dismissed flag, hides the
 * view and runs the caller's continuation. The wallpaper button first calls
 * CustomIconUtils.setWallpaper.
 */
package com.welrovan.smart.android.beta.intro;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.launcher3.LauncherAppState;
import com.welrovan.smart.android.beta.SplashActivity;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

/**
 * First-run intro shown over the splash: offers the theme's wallpaper. Either choice dismisses it
 * for good and continues.
 */
public class IntroLayout extends LinearLayout {

    public IntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the intro into the overlay and returns it, or null if it can't be built.
     */
    public static View loadfromXML(Activity activity, FrameLayout overlay) {
        try {
            // Inflates with attachToRoot false and then calls addView, so the overlay's layout
            // params apply and the inflated view itself is returned rather than the overlay.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_intro, overlay, false);
            overlay.addView(view);
            return view;
        } catch (Exception e) {
            return null;
        }
    }

    public void initWallpaperLayout(final Activity activity, final Runnable onDone) {
        // Must be called on the view returned by loadfromXML, since the buttons are looked up
        // among its children.
        findViewById(R.id.btn_intro_wallpaper).setOnClickListener(v -> {
            CustomIconUtils.setWallpaper(activity);
            dismiss(onDone);
        });
        findViewById(R.id.btn_intro_skip).setOnClickListener(v -> dismiss(onDone));
    }

    private void dismiss(Runnable onDone) {
        // The flag goes into the preferences file named by
        // LauncherAppState.getSharedPreferencesKey(), and apply writes it asynchronously.
        getContext().getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .edit().putBoolean(SplashActivity.INTRO_SCREEN_DISMISSED, true).apply();
        setVisibility(GONE);
        onDone.run();
    }
}
