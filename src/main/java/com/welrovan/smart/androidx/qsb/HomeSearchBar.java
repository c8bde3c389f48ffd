/*
 * Home-screen search bar view that skins itself from the active theme pack and opens the
 * launcher's search view when tapped. The constructors look up the Launcher once. onFinishInflate
 * then applies the theme, sizes the container to the device profile's search bar height and
 * installs the click handler. While the view is attached to a window, a local broadcast receiver
 * for the theme-changed action calls updateTheme again, so a theme switch restyles the bar without
 * re-inflating it.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.graphics.DrawableFactory;
import com.welrovan.smart.androidx.themepack.ThemePack;

/**
 * View class for the widget on the main screen.
 */
public class HomeSearchBar extends FrameLayout {

    /**
     * Resolved from the constructor context and possibly null; when null, theming and sizing are
     * skipped, but the click handler can still find a launcher through the view's context.
     */
    private final Launcher launcher;

    /**
     * Runs only between onAttachedToWindow and onDetachedFromWindow, which pair its registration
     * and removal.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTheme();
        }
    };

    public HomeSearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        launcher = Launcher.getLauncher(context);
    }

    public HomeSearchBar(Context context) {
        this(context, null);
    }

    public HomeSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        launcher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Theme is applied before the container's height is set, and both depend on a launcher
        // being available.
        if (launcher != null) {
            updateTheme();
            int searchBarSize = launcher.getDeviceProfile().getSearchBarHeight();
            findViewById(R.id.search_bar_container).setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    searchBarSize,
                    Gravity.CENTER_VERTICAL));
        }
        setOnClickListener(view -> {

            // Re-resolves the launcher at click time from the view's context, falling back to the
            // field only when that context is null.
            Launcher launcher = view.getContext() == null
                    ? this.launcher
                    : Launcher.getLauncher(view.getContext());
            if (launcher != null) {
                launcher.vibrateInternal();
                launcher.showSearchView(view, true, true);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any exception from registration is swallowed, so the bar keeps working but will not
            // follow theme changes.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(ThemePack.ACTION_THEME_CHANGED));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Unregistered before super.onDetachedFromWindow so no theme broadcast reaches a
            // detached view.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
        super.onDetachedFromWindow();
    }

    private void updateTheme() {
        if (launcher != null) {
            ThemePack pack = DrawableFactory.get(launcher).getTheme();
            Drawable background = pack.loadDrawable("search_bg");
            Bitmap searchIcon = pack.loadBitmap("search_icon");
            Bitmap arrowIcon = pack.loadBitmap("search_arrow");
            // Each asset replaces the layout default only when the pack supplies it; a missing
            // entry leaves the inflated drawable in place.
            if (background != null) {
                findViewById(R.id.search_bar_container).setBackground(background);
            }
            if (searchIcon != null) {
                ((ImageView) findViewById(R.id.search_button)).setImageBitmap(searchIcon);
            }
            if (arrowIcon != null) {
                // Mirrored in right-to-left layouts so the arrow faces the reading direction.
                if (Utilities.isRtl(launcher.getResources())) {
                    arrowIcon = Utilities.mirror(arrowIcon);
                }
                ((ImageView) findViewById(R.id.arrow_button)).setImageBitmap(arrowIcon);
            }
            // One color drives both the divider and the hint text; if the pack has no entry,
            // opaque light gray 0xfff2f2f2 is used.
            int color = pack.getColor("search_divider_color", 0xfff2f2f2);
            findViewById(R.id.search_divider).setBackgroundColor(color);
            ((TextView) findViewById(R.id.search_hint)).setTextColor(color);
        }
    }
}
