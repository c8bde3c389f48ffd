/*
 * Drives the lock screen end to end under Robolectric. Each test first clears the singletons and
 * static lists. It then starts the screen receiver service, broadcasts screen off and on, and runs
 * the LockService that broadcast asked for. The shown lock view is read back from ScreenLockImpl's
 * private mMainView field. The passcode test types by clicking keys found by their label and
 * shifts the controller's startTime to end the wait. The notification test calls a BaseNLService
 * instance directly and removes rows with synthetic touch drags. After each step that posts work,
 * idle sleeps briefly and then runs the main looper past the given seconds.
 */
package com.welrovan.smart.android.beta.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.HomeScreenJobTest;
import com.welrovan.smart.android.beta.SettingsJobTest;
import com.welrovan.smart.android.beta.screenlock.locker.LockScreenViewController;
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The lock screen: with the lock enabled, the screen going off and on shows the lock screen with the time
 * and battery; a swipe unlocks without a code, a passcode is checked with a wait after five wrong
 * tries, notifications list newest first, and the panel toggles Wi-Fi and the ringer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LockScreenJobTest {

    /**
     * Set in newProcess only after the shared reset, so every helper and test step uses the same
     * current application.
     */
    private Application app;

    /**
     * Order matters: the home reset runs first, then the lock singletons are dropped so that
     * LockSetting.init builds a fresh instance on this application, and the lock is enabled last
     * so that startScreenReceiver finds it on.
     */
    @Before
    public void newProcess() {
        // The host's part: a screen brightness setting.
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // Reuses the home test's process reset so that launcher-wide state starts clean before the
        // lock-specific state below is set.
        new HomeScreenJobTest().newProcess();
        // Nulling the static _instance fields forces both singletons to be rebuilt, so a setting
        // or lock view left by an earlier test in the same JVM cannot carry over; lockView depends
        // on ScreenLockImpl._instance being null when no lock was made.
        ReflectionHelpers.setStaticField(LockSetting.class, "_instance", null);
        ReflectionHelpers.setStaticField(ScreenLockImpl.class, "_instance", null);
        // Both are static and would otherwise outlive a test: the started flag of the lock service
        // and the list of notifications held by the listener class.
        LockService.isStarted = false;
        BaseNLService._notifications.clear();
        app = RuntimeEnvironment.getApplication();
        // The host's part: the user allowed what the lock screen needs, and the battery is at 80%.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_SETTINGS);
        // Sent sticky so that a receiver registered later still gets level 80 of scale 100, which
        // the first test reads back as "80%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LockSetting.init(app);
        LockSetting.get().setLockScreenEnable(true);
    }

    @Test
    public void screenOffShowsTheLockWhichASwipeOrTheRightPasscodeUnlocks() throws Exception {
        // Must come before screenOffAndOn, because the screen-off broadcast only leads to a
        // LockService start once this service is running.
        startScreenReceiver();
        View lock = screenOffAndOn();
        assertEquals("80%", ((TextView) lock.findViewById(R.id.text_battery_value)).getText().toString());
        assertFalse(((TextView) lock.findViewById(R.id.date_view)).getText().toString().isEmpty());
        ((ViewPager) lock.findViewById(R.id.pager_lock)).setCurrentItem(2, false);
        // Moving the pager to page 2 without animation acts as the swipe that needs no code; after
        // one second of idling, lockView returns null because the lock view is gone.
        idle(1);
        assertNull(lockView());

        // These three calls set a four-digit recovery code and change the lock mode, so the next
        // lock asks for that code.
        AppSettings.get().setRecoveryPasscode("1234", 4);
        AppSettings.get().setRecoveryPasscodeDigit(4);
        LockSetting.get().setLockMode(1);
        lock = screenOffAndOn();
        ((ViewPager) lock.findViewById(R.id.pager_lock)).setCurrentItem(0, false);
        // Page 0 holds the code pad; find walks the view tree depth-first and takes the first
        // PasscodeLockLayout it meets.
        idle(1);
        PasscodeLockLayout passcode = find(lock, PasscodeLockLayout.class);
        // Five wrong codes in a row start the wait. The message may read 30 or already 29 seconds,
        // depending on whether a second passed between the last try and the read.
        for (int attempt = 0; attempt < 5; attempt++) {
            type(passcode, "9999");
        }
        assertTrue(message(passcode).contains("30") || message(passcode).contains("29"));
        // The right code typed during the wait must not unlock, so the lock view is still present
        // afterwards.
        type(passcode, "1234");
        assertNotNull("no code is taken while waiting", lockView());
        // The wait is timed by the wall clock: it is moved 30 s on.
        Object lockController = ReflectionHelpers.callStaticMethod(LockScreenViewController.class, "getInstance");
        // Subtracting 30000 ms from the controller's startTime makes the whole wait count as
        // elapsed without any real sleeping. The idle that follows lets the controller notice the
        // change before the right code is typed again.
        long started = ReflectionHelpers.getField(lockController, "startTime");
        ReflectionHelpers.setField(lockController, "startTime", started - 30000);
        idle(1);
        type(passcode, "1234");
        assertNull(lockView());
    }

    @Test
    public void notificationsListNewestFirstAndThePanelTogglesWifiAndTheRinger() throws Exception {
        // The host's part: the user gave both listeners notification access, and a calculator is installed.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(app, BaseNLService.class).flattenToString() + ":"
                        + new android.content.ComponentName(app, NLService.class).flattenToString());
        HomeScreenJobTest.installApp("Calculator", new android.content.ComponentName("com.android.calculator2",
                "com.android.calculator2.Calculator"));
        // The screen lock page's notification row reads on.
        SettingsJobTest.settingsPage(HomeScreenJobTest.startHome(), "6").finish();
        // Built as a real service but called directly, so posts reach the lock screen without
        // passing through the system notification manager.
        BaseNLService listener = Robolectric.buildService(BaseNLService.class).create().get();
        startScreenReceiver();
        View lock = screenOffAndOn();

        // Three posts with ids 1 to 3 are shown newest first, so row r holds "Message " + (3 - r):
        // row 0 is Message 3 and row 2 is Message 1.
        for (int id = 1; id <= 3; id++) {
            listener.onNotificationPosted(notification(id, "Message " + id));
        }
        idle(1);
        ListView list = lock.findViewById(R.id.list_noti);
        assertEquals(3, list.getAdapter().getCount());
        for (int row = 0; row < 3; row++) {
            assertTrue(text(list.getAdapter().getView(row, null, list)).contains("Message " + (3 - row)));
        }
        // A swipe right across the newest row takes it off the list.
        swipeFirstRow(lock, list);
        // After the swipe the count drops from 3 to 2, and the former second row, Message 2, is
        // now on top.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(0, null, list)).contains("Message 2"));
        // With the last rows swiped away the list is hidden.
        View shown = lock.findViewById(R.id.notifiation_container);
        // The two swipes remove Message 2 and then Message 1, leaving the list empty.
        swipeFirstRow(lock, list);
        swipeFirstRow(lock, list);
        assertEquals(View.INVISIBLE, shown.getVisibility());
        // The listener's full refresh with nothing shown empties and hides a list that had a row.
        listener.onNotificationPosted(notification(4, "Message 4"));
        idle(1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Sent synchronously through LocalBroadcastManager, so the list has been refreshed by the
        // time the call returns; the idle then lets posted view updates run.
        LocalBroadcastManager.getInstance(app)
                .sendBroadcastSync(new Intent("com.welrovan.smart.android.beta.NLService.SHOW_ALL"));
        idle(1);
        // The listener holds nothing, so the refresh leaves zero rows and hides the container
        // again, even though one row was shown a moment before.
        assertEquals(0, list.getCount());
        assertEquals(View.INVISIBLE, shown.getVisibility());

        // Compared with the state before the click instead of a fixed value, so the check holds
        // whatever Wi-Fi state the shadow starts in.
        WifiManager wifi = app.getSystemService(WifiManager.class);
        boolean wifiOn = wifi.isWifiEnabled();
        lock.findViewById(R.id.check_control_wifi).performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        AudioManager audio = app.getSystemService(AudioManager.class);
        int ringer = audio.getRingerMode();
        // Any ringer mode other than the starting one passes, so the check does not depend on
        // which mode the panel switches to.
        lock.findViewById(R.id.check_control_ring).performClick();
        assertFalse(ringer == audio.getRingerMode());
        // The calculator button starts an activity in the package of the calculator installed at
        // the start of this test.
        lock.findViewById(R.id.btn_control_calc).performClick();
        idle(1);
        assertEquals("com.android.calculator2", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Builds a rightward drag over the top row. The drag starts 10 px inside the list's left edge,
     * a quarter of the way down the first child. It makes ten 30 px moves 10 ms apart and lifts at
     * +300 px after 110 ms. Events go to the lock's root view so they pass through normal
     * dispatch. getChildAt(0) is null on an empty list, so calling this with no rows fails.
     */
    private static void swipeFirstRow(View lock, ListView list) throws Exception {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float x = at[0] + 10;
        float y = at[1] + list.getChildAt(0).getHeight() / 4f;
        // Every event carries the same down time, as one gesture needs; only the event time grows,
        // by 10 ms per step.
        long down = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x + step * 30, y, 0));
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + 300, y, 0));
        idle(1);
    }

    /** The lock is enabled: its screen receiver service is started and runs. */
    private void startScreenReceiver() {
        // Under Robolectric the start is only recorded, so the intent is taken from the shadow,
        // checked, and run by hand through create and startCommand.
        ScreenRecieverService.startService(app);
        Intent receiver = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecieverService.class.getName(), receiver.getComponent().getClassName());
        Robolectric.buildService(ScreenRecieverService.class, receiver).create().startCommand(0, 1);
    }

    /** The screen goes off and on; the lock service started for it runs. */
    private View screenOffAndOn() throws Exception {
        // The screen-off broadcast is what makes the running screen receiver ask for LockService;
        // if startScreenReceiver was not called, getNextStartedService returns null here.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        // The recorded LockService intent is run by hand before screen on, so the lock is ready
        // when that broadcast arrives.
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
        Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1);
        assertNotNull("the lock screen shows", lockView());
        return lockView();
    }

    /**
     * Reflection reads the private mMainView of the singleton; a null instance yields null instead
     * of failing, which lets tests assert the lock is gone.
     */
    private static View lockView() {
        return ScreenLockImpl._instance == null ? null : (View) ReflectionHelpers.getField(ScreenLockImpl._instance, "mMainView");
    }

    /**
     * A channel is created on each call because the Builder is given the "test" channel id. Calls
     * differ only in id and title; package, user and post time are built the same way every time.
     */
    private StatusBarNotification notification(int id, String title) {
        app.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("test", "test", NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = new Notification.Builder(app, "test").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(title + " text").build();
        return new StatusBarNotification("com.example.mail", "com.example.mail", id, null, 1000, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Each digit is a click on the key labelled with it, with a 100 ms idle between digits and a
     * full second at the end so the result of the whole code is shown.
     */
    private static void type(PasscodeLockLayout passcode, String code) throws Exception {
        for (char digit : code.toCharArray()) {
            key(passcode, String.valueOf(digit)).performClick();
            idle(0);
        }
        idle(1);
    }

    /**
     * Depth-first search for the first TextView whose text equals the digit; it returns null when
     * no key matches, so type would then fail on the click.
     */
    private static View key(View view, String digit) {
        if (view instanceof TextView && digit.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View key = key(((ViewGroup) view).getChildAt(i), digit);
                if (key != null) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Relies on the layout's first child being the TextView that holds the message; any other
     * first child makes the cast fail.
     */
    private static String message(PasscodeLockLayout passcode) {
        return ((TextView) passcode.getChildAt(0)).getText().toString();
    }

    /**
     * Joins the text of every TextView under the view, each followed by a space, so that a
     * contains check can match text anywhere in a list row.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return all.toString();
    }

    /**
     * The root itself is tested first, then its children depth-first; the first match wins, and
     * null comes back when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The 50 ms real sleep gives background threads time to post results. The looper then runs
     * seconds × 1000 + 100 ms, so idle(1) advances 1100 ms and idle(0) advances 100 ms.
     */
    private static void idle(int seconds) throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(seconds * 1000L + 100, TimeUnit.MILLISECONDS);
    }
}
