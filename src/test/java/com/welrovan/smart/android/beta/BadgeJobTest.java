/*
 * Checks badges by what the icon views draw. The test grants the notification listener in secure
 * settings, builds NLService through Robolectric and connects it by hand, then feeds it posted and
 * removed notifications. Unread counts arrive as ACTION_UNREAD_CHANGED broadcasts. badge renders a
 * view to a bitmap and finds the pixels of exactly the badge colour. It then looks inside the
 * middle of that area for light pixels, which mean a count.
 */
package com.welrovan.smart.android.beta;

import static com.welrovan.smart.android.beta.HomeScreenJobTest.icons;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.installApp;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.run;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.startHome;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.welrovan.smart.android.beta.screenlock.NLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon badges: with the dots listener allowed, an app's notification puts a dot in the pack's
 * badge colour on its icons on the desktop, on its folder and in the drawer until it is removed;
 * an unread count shows on the component's icon until 0 clears it; with the system's dots off no
 * badge shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BadgeJobTest {

    /** The app's own pack's badge_icon_color. */
    private static final int BADGE_COLOUR = 0xFFE53935;

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    @Test
    public void notificationsAndUnreadCountsBadgeTheAppsIconsWhileDotsAreOn() throws Exception {
        installApp("Camera", "com.android.camera2");
        installApp("WhatsApp", "com.whatsapp");
        // Two apps of one category make the desktop's Social folder, whose badge is checked below.
        installApp("Instagram", "com.instagram.android");
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the user allowed the dots listener, and the system binds it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        Launcher launcher = startHome();
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        listener.onListenerConnected();

        StatusBarNotification camera = notification("com.android.camera2", 1);
        listener.onNotificationPosted(camera);
        // Only this one member of the folder posts, so the Social folder's dot comes from a single
        // app's notification.
        listener.onNotificationPosted(notification("com.whatsapp", 2));
        run(1);
        Map<String, BubbleTextView> desktop = icons(launcher.getWorkspace(), new HashMap<>());
        assertEquals("dot", badge(desktop.get("Camera")));
        assertEquals("dot", badge(desktop.get("Social")));
        launcher.getHotseat().getLayout().getChildAt(0).performClick();
        run(1);
        BubbleTextView drawerCamera = icons(launcher.getAppsView(), new HashMap<>()).get("Camera");
        assertEquals("dot", badge(drawerCamera));
        // The same drawer view is checked after removal, so its badge must clear in place.
        listener.onNotificationRemoved(camera);
        run(1);
        assertEquals("", badge(drawerCamera));

        ComponentName cameraMain = new ComponentName("com.android.camera2", "com.android.camera2.Main");
        // The count is addressed by a full ComponentName, and setPackage keeps the broadcast to
        // this app's receivers.
        app.sendBroadcast(new Intent(com.android.launcher3.Launcher.ACTION_UNREAD_CHANGED)
                .putExtra("component_name", cameraMain).putExtra("unread_number", 3).setPackage(app.getPackageName()));
        run(1);
        assertEquals("count", badge(drawerCamera));
        app.sendBroadcast(new Intent(com.android.launcher3.Launcher.ACTION_UNREAD_CHANGED)
                .putExtra("component_name", cameraMain).putExtra("unread_number", 0).setPackage(app.getPackageName()));
        run(1);
        assertEquals("", badge(drawerCamera));

        // Turns the system's dots setting off. The same notification posted again then shows
        // nothing.
        Settings.Secure.putInt(app.getContentResolver(), "notification_badging", 0);
        listener.onNotificationPosted(camera);
        run(1);
        assertEquals("", badge(drawerCamera));
    }

    static StatusBarNotification notification(String pkg, int id) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "test")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("New").build();
        // Package, id and user tell notifications apart. Tag and group key are null, and 1000 and
        // 0 fill the uid and initial pid.
        return new StatusBarNotification(pkg, pkg, id, null, 1000, 0, n, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    /**
     * What the icon shows on it: "" for no badge, "dot", or "count" for a badge with light text in
     * it.
     */
    private static String badge(View icon) {
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // As its parent draws it: a one-line label scrolls the view's content.
        canvas.translate(-icon.getScrollX(), -icon.getScrollY());
        icon.draw(canvas);
        // The bounds start past the far edges, with right and bottom at -1, so right stays -1 when
        // no pixel has the badge colour.
        int left = drawn.getWidth(), top = drawn.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                // Only exact badge-colour pixels count. Anti-aliased edge pixels are skipped, and
                // the icon itself must not use that exact colour.
                if (drawn.getPixel(x, y) == BADGE_COLOUR) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The middle of the disc, where a count is written.
        int half = (right - left) / 3;
        for (int y = (top + bottom) / 2 - half; y <= (top + bottom) / 2 + half; y++) {
            for (int x = (left + right) / 2 - half; x <= (left + right) / 2 + half; x++) {
                // The badge colour's own green is 0x39, below the threshold, so only a lighter
                // pixel such as text counts.
                if (Color.green(drawn.getPixel(x, y)) > 0xA0) {
                    return "count";
                }
            }
        }
        return right < 0 ? "" : "dot";
    }
}
