/*
 * Extends the Nexus launcher activity with the ILauncher actions and a home-screen gesture
 * detector. dispatchTouchEvent records each touch that begins on the bare desktop. At finger-up,
 * onGesture classifies the touch as a pinch, a vertical swipe or a tap, and runs the action that
 * AppSettings maps to it through LauncherAction. bindWorkspace starts the welcome flow once per
 * activity instance. onResume acts on flags left in SharedValues and HideAppsFragment by the
 * settings screens.
 */
package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.welrovan.smart.android.beta.booster.BoosterViewLock;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.ui.HideAppsFragment;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.wizard.CleanWizard;
import com.welrovan.smart.android.beta.wizard.DialogUtils;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.search.utils.DataHandler;
import com.welrovan.smart.androidx.utils.ActionUtils;

import java.util.ArrayList;

/**
 * The home activity (HOME intent). The splash hands off to it. It carries out the launcher
 * actions that gestures, the left page and the wizards ask for.
 */
public class Launcher extends NexusLauncherActivity implements LauncherAction.ILauncher {

    /**
     * Set by the first bindWorkspace, so later binds of the same instance do not repeat the
     * welcome dialogs. A recreated activity starts with it false again.
     */
    private boolean mWelcomed;

    /** The touch in progress began on the desktop, so it may be a home-screen gesture. */
    private boolean mGesture;
    /**
     * The first finger's down position, and the distance between the first two fingers both when
     * the second one went down and at the latest move.
     */
    private float mGestureDownX, mGestureDownY, mGestureStartSpan, mGestureSpan;
    /**
     * The largest pointer count seen during the touch, so a gesture still counts as two-finger if
     * one finger lifts before the other.
     */
    private int mGesturePointers;
    /**
     * Up time of the last single tap. A value of 0 means no tap is pending, so the next tap starts
     * a new double-tap wait.
     */
    private long mLastTapTime;

    /**
     * The navigation bar stays see-through over the drawer unless the settings turn that off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSettings.get(this).isTransparentNavigationOnAddDrawer()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public Activity activity() {
        return this;
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return Launcher.class;
    }

    /**
     * True while the home menu pane shows.
     */
    @Override
    public boolean isInOverviewMode() {
        // Only the overview panel's visibility is tested, so INVISIBLE and GONE both count as
        // closed.
        return getOverviewPanel().getVisibility() == View.VISIBLE;
    }

    /**
     * Would show the recently used apps; Android gives other apps than the system's own launcher
     * no public way to open its recent-apps screen, so this does nothing.
     */
    @Override
    public void showRecent() {
    }

    @Override
    public void openSearch() {
        showSearchView(null, true, true);
    }

    /**
     * Shows the home menu pane, with the desktop's page-transition effects.
     */
    @Override
    public void showMenu() {
        showEffects(false);
    }

    @Override
    public void showAppDrawer() {
        showAppsView();
    }

    /**
     * Opens the wallpaper picker.
     */
    @Override
    public void startWallpaper() {
        startActivity(new Intent(this, WallpaperActivity.class));
    }

    /**
     * Stops the background apps and shows the memory freed, with the rate view when a rate prompt
     * is due, else an ad.
     */
    @Override
    public void boost() {
        // The memory is freed on the I/O thread, off the UI thread. The result is shown from a
        // second task on the main thread, since views may only be touched there, and freedMb is
        // formatted into the boost_result_freed string.
        AppExecutors.getInstance().executeOnIoThread(() -> {
            final long freedMb = BoosterViewLock.freeMemory(getApplicationContext());
            AppExecutors.getInstance().executeOnMainThread(() -> CleanWizard.showBoostResult(this,
                    findViewById(com.android.launcher3.R.id.booster_result),
                    getString(com.android.launcher3.R.string.boost_result_freed, freedMb),
                    CleanWizard.onCleanCompleted(this, freedMb, true)));
        });
    }

    /**
     * Once a launcher has its desktop, the welcome wizard runs: the first time it offers to make
     * this the default home, later it shows its next prompt, and it reminds with a notification
     * while this is not the default home.
     */
    @Override
    public void bindWorkspace(ArrayList<Long> orderedScreenIds, ArrayList<ItemInfo> items) {
        super.bindWorkspace(orderedScreenIds, items);
        if (mWelcomed) {
            return;
        }
        mWelcomed = true;
        // A launch_count of 0 in the private "_welcome" preferences, or no stored value, selects
        // the first-run default-home dialog.
        if (getSharedPreferences("_welcome", MODE_PRIVATE).getLong("launch_count", 0) == 0) {
            DialogUtils.showDefaultFirstDialog(this, this, getActivityClass());
        }
        // These two calls run on every first bind of an instance, whatever the count.
        WelcomeWizard.onLoadComplete(this);
        WelcomeWizard.showNotification(this, Launcher.class, SplashActivity.class);
    }

    /**
     * The set-default reminder brings the launcher back with "setDefault": it offers to make this
     * the default home.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0, so only an intent that carries setDefault 1 shows the
        // dialog.
        if (intent.getIntExtra("setDefault", 0) == 1) {
            DialogUtils.showDefaultDialog(this, getActivityClass());
        }
    }

    /**
     * Opens the theme store.
     */
    @Override
    public void startThemeSettings() {
        startActivity(new Intent(this, ThemesActivity.class));
    }

    /**
     * A new theme was applied: every view drawn from the theme pack reads it again.
     */
    @Override
    public void onNewTheme() {
        ActionUtils.reloadTheme(this);
    }

    /**
     * Opens the system settings.
     */
    @Override
    public void startSettings() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Opens the launcher's settings on the list of its pages.
     */
    @Override
    public void startLauncherSettings() {
        SettingsActivity.open(this, 0);
    }

    /**
     * Opens the system screen where the user grants the app's notification listener access.
     */
    @Override
    public void onNotificationAccess() {
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    /**
     * Opens the search settings.
     */
    @Override
    public void openSearchSettings() {
        SettingsActivity.open(this, SettingsActivity.PAGE_SEARCH);
    }

    /**
     * Back from the settings: a change that needs a restart makes the grid and the launcher anew;
     * a change of the hidden apps loads the apps again, and one of the search settings the search
     * pane's providers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before its action runs, so the resume after recreate does not
        // restart again. The restart takes precedence: when both flags are set, only the restart
        // runs here and isHiddenChanged stays set for the next resume.
        if (SharedValues.mShouldRestart) {
            SharedValues.mShouldRestart = false;
            // The device profile is reloaded before recreate, so the new activity lays out with
            // the new grid.
            LauncherAppState.getInstance(this).reloadInvariantDeviceProfile();
            recreate();
        } else if (HideAppsFragment.isHiddenChanged) {
            HideAppsFragment.isHiddenChanged = false;
            LauncherAppState.getInstance(this).getModel().forceReload();
        }
        if (SharedValues.mShouldReloadSearch) {
            SharedValues.mShouldReloadSearch = false;
            // Disconnecting every search provider before connecting them all makes each one
            // connect again under the new settings.
            DataHandler.get(this).disconnectAll();
            DataHandler.get(this).connectAll();
        }
    }

    /**
     * Home-screen gestures on the desktop run the actions set for them in the settings: double
     * tap, swipe up and down with one or two fingers, pinch and unpinch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Nothing here consumes the event. Each case only records state, and the event always goes
        // on to super, so the desktop still gets its own touches.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                final Rect desktop = new Rect();
                getWorkspace().getGlobalVisibleRect(desktop);
                // Only a touch that starts inside the workspace's visible rect, with no drawer,
                // search, overview, custom page or floating view open, can become a gesture.
                mGesture = desktop.contains((int) ev.getRawX(), (int) ev.getRawY()) && !isAllAppsVisible()
                        && !isSearchViewVisible() && !isInOverviewMode() && !isOnCustomContent()
                        && AbstractFloatingView.getTopOpenView(this) == null;
                // The down position uses the same event coordinates as the up position that
                // onGesture compares it with.
                mGestureDownX = ev.getX();
                mGestureDownY = ev.getY();
                mGesturePointers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mGesturePointers = Math.max(mGesturePointers, ev.getPointerCount());
                // Both spans start equal when the second finger goes down, so a pinch is measured
                // from that moment. A third or later finger does not reset them.
                if (ev.getPointerCount() == 2) mGestureStartSpan = mGestureSpan = span(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The span updates only while exactly two fingers are down. With more fingers, the
                // last two-finger span is kept.
                if (ev.getPointerCount() == 2) mGestureSpan = span(ev);
                break;
            case MotionEvent.ACTION_UP:
                // onGesture runs before super receives the ACTION_UP.
                if (mGesture) onGesture(ev);
                mGesture = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch runs no action.
                mGesture = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private static float span(MotionEvent ev) {
        // Distance in pixels between pointers 0 and 1.
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private void onGesture(MotionEvent up) {
        final AppSettings settings = AppSettings.get(this);
        // 80 dp in pixels; at density 2.75 it is 220 px. Both the swipe distance and the change of
        // span must exceed it.
        final float distance = 80 * getResources().getDisplayMetrics().density;
        final float dx = up.getX() - mGestureDownX;
        final float dy = up.getY() - mGestureDownY;
        final boolean twoFingers = mGesturePointers >= 2;
        int action = LauncherAction.ACTION_NONE;
        // The pinch test comes first, so a two-finger move that changes the span by more than the
        // distance is a pinch even if it also moved vertically. Example: a start span of 600 and
        // an end span of 300 against 220 is a pinch, because the span shrank.
        if (twoFingers && Math.abs(mGestureSpan - mGestureStartSpan) > distance) {
            action = mGestureSpan < mGestureStartSpan ? settings.getGesturePinch() : settings.getGestureUnpinch();
        } else if (Math.abs(dy) > distance && Math.abs(dy) > 2 * Math.abs(dx)) {
            action = dy < 0 ? (twoFingers ? settings.getGestureSwipeUp2() : settings.getGestureSwipeUp())
                    : (twoFingers ? settings.getGestureSwipeDown2() : settings.getGestureSwipeDown());
        } else if (!twoFingers && Math.hypot(dx, dy) < ViewConfiguration.get(this).getScaledTouchSlop()
                && up.getEventTime() - up.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            // This tap's down time is compared with the previous tap's up time. Resetting to 0
            // after a double tap means a third tap starts a new pair instead of firing again.
            if (up.getDownTime() - mLastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                action = settings.getGestureDoubleTap();
                mLastTapTime = 0;
            } else {
                mLastTapTime = up.getEventTime();
            }
        }
        if (action != LauncherAction.ACTION_NONE) {
            // The vibration comes only when a gesture maps to an action, so gestures without an
            // action give no feedback.
            vibrateInternal();
            LauncherAction.onAction(action, this);
        }
    }
}
