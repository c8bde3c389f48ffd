/*
 * Drives the launcher's desktop with hand-built touch streams and checks which activity each
 * gesture starts. The pinch action is written straight to AppSettings, the double tap is chosen
 * through the settings page's dialog, and swipe up keeps its default. Each touch call sends one
 * complete down, move and up stream, so every gesture has ended before the next assertion reads
 * the launcher's started-activity queue.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gestures on the desktop run the actions the settings give them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GestureJobTest {

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    @Test
    public void desktopGesturesRunTheirSetActions() throws Exception {
        // Written to the settings before home starts; only the double tap is set through the UI.
        AppSettings.get().setGesturePinch(LauncherAction.ACTION_WALLPAPER);
        Launcher launcher = HomeScreenJobTest.startHome();
        // Double tap is set on the settings' gestures page.
        Activity settings = SettingsJobTest.settingsPage(launcher, "3");
        settings.findViewById(R.id.lin_gesture_double_tap).performClick();
        // clickOnItem takes a list position, so this works only while the dialog lists the actions
        // in the order of LauncherAction's constant values.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(LauncherAction.ACTION_SYSTEM_SETTINGS);
        settings.finish();

        Rect desktop = new Rect();
        // The workspace's rectangle in window coordinates; every gesture below starts at its
        // centre.
        launcher.getWorkspace().getGlobalVisibleRect(desktop);
        float x = desktop.centerX(), y = desktop.centerY();

        touch(launcher, 1, x, y, x, y, 0);
        // getNextStartedActivity removes the intent it returns, so each assertion sees only what
        // the gesture just before it started.
        assertNull("one tap is no gesture", shadowOf(launcher).getNextStartedActivity());
        touch(launcher, 1, x, y, x, y, 0);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        // Two fingers start 150 px apart and end 30 px apart (150 − 120), which is a pinch.
        touch(launcher, 2, x, y, x, y, -120);
        assertEquals(WallpaperActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Swipe up is left at its default, the app drawer.
        touch(launcher, 1, x, y + 200, x, y - 200, 0);
        HomeScreenJobTest.run(1);
        assertTrue(launcher.isAllAppsVisible());
    }

    /**
     * Fingers down at (x0, y0), moved to (x1, y1); a second finger starts 150 px to the right and
     * ends spread further apart by the given amount.
     */
    private static void touch(Launcher launcher, int fingers, float x0, float y0, float x1, float y1, float spread) {
        // Every event shares this down time, and the later events come 50, 60 and 70 ms after it.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x0 + i * 150;
            at[i].y = y0;
        }
        // Only the first finger goes down with ACTION_DOWN; obtain reads just the first entry of
        // each array.
        launcher.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        if (fingers == 2) {
            // The second finger joins as pointer index 1, shifted into the action's index bits.
            launcher.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        for (int i = 0; i < fingers; i++) {
            // With spread −120 the second finger moves from x0 + 150 to x1 + 30, so a negative
            // spread brings the fingers together.
            at[i].x = x1 + i * (150 + spread);
            at[i].y = y1;
        }
        launcher.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        if (fingers == 2) {
            // The second finger lifts first, so the stream ends with a single-pointer ACTION_UP.
            launcher.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        launcher.dispatchTouchEvent(MotionEvent.obtain(down, down + 70, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
