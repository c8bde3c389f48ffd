/*
 * Checks the paths that post notifications, push messages and the reminder alarm, plus the pro
 * broadcast, against a ThemeServer started once for the class. Each test resets process state as
 * ThemeStoreJobTest does. It then runs one catalogue sync through RequestServiceImpl and waits for
 * either callback, so notification code finds themes to show. Pushes go to one
 * MyFirebaseMessagingService built on the first push and reused. ThemeStoreJobTest.await pumps the
 * looper until the expected id appears: id 1 for theme pushes and plain messages, 109 for the
 * reminder.
 */
package com.welrovan.smart.android.beta.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.welrovan.smart.android.beta.HomeScreenJobTest;
import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.ThemeStoreJobTest;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.android.beta.theme.ThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.api.RequestService;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.CatItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.ThemeServer;

/**
 * A push about a theme posts a notification that opens the store on it, one without a theme opens
 * home; the reminder alarm posts a theme from the catalogue; the pro broadcast stops the ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ThemeNotificationJobTest {

    private static ThemeServer server;
    /**
     * The Robolectric application of the current test, set in newProcess.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ThemeServer();
        System.setProperty("smart.theme.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty("smart.theme.url", "http://127.0.0.1:9");
    }

    @Before
    public void newProcess() throws Exception {
        new HomeScreenJobTest().newProcess();
        ReflectionHelpers.setStaticField(ThemesDatabase.class, "sInstance", null);
        RequestServiceImpl._lastTimeLoaded = 0;
        app = RuntimeEnvironment.getApplication();
        // The catalogue synced once, as the store does.
        AtomicBoolean synced = new AtomicBoolean();
        // Either callback ends the wait, so a failed sync does not stop setup.
        RequestServiceImpl.get().loadThemes(app, new RequestService.IThemeSyncListener() {
            @Override
            public void onError(String error, List<ThemeEntity> fallback) {
                synced.set(true);
            }

            @Override
            public void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated) {
                synced.set(true);
            }
        });
        // Uses the failing await, so a sync that never answers stops the test here.
        ThemeStoreJobTest.await(synced::get);
    }

    @Test
    public void pushesRemindersAndTheProBroadcastReachTheUser() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // The image URL points at the same server, so the notification can fetch the picture and
        // set EXTRA_PICTURE.
        push("theme_package", "com.example.theme.kitty", "imgurl", System.getProperty("smart.theme.url") + "/img/com.example.theme.kitty.png");
        ThemeStoreJobTest.await(() -> shadowOf(notifications).getNotification(1) != null);
        // Reads the intent saved in the content PendingIntent; it must open ThemesActivity with
        // the package in its THEME extra.
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(ThemesActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("THEME").contains("com.example.theme.kitty"));
        assertNotNull(shadowOf(notifications).getNotification(1).extras.get(Notification.EXTRA_PICTURE));

        // The next theme's notification opens that theme; a plain message after it has no picture.
        notifications.cancelAll();
        push("theme_package", "com.example.theme.ocean");
        ThemeStoreJobTest.await(() -> shadowOf(notifications).getNotification(1) != null);
        assertTrue(shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent()
                .getStringExtra("THEME").contains("com.example.theme.ocean"));
        notifications.cancelAll();
        // A push with no theme_package must open Launcher and carry no picture.
        push("message", "hello");
        ThemeStoreJobTest.await(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals(Launcher.class.getName(),
                shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(1).extras.get(Notification.EXTRA_PICTURE));

        // The alarm receiver only starts the service. Robolectric does not run started services on
        // its own, so the test takes the started intent and calls onHandleIntent by reflection.
        new ThemeNotificationReceiver().onReceive(app, new Intent(app, ThemeNotificationReceiver.class));
        Intent reminder = shadowOf(app).getNextStartedService();
        assertEquals(ThemeNotificationService.class.getName(), reminder.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(ThemeNotificationService.class, reminder).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, reminder));
        ThemeStoreJobTest.await(() -> shadowOf(notifications).getNotification(109) != null);
        Notification posted = shadowOf(notifications).getNotification(109);
        assertEquals(ThemeDetailActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // The reminder must dismiss itself when tapped.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // The pro flags are static, so finally resets them and later tests still show ads.
        try {
            assertTrue(SharedValues.LAUNCHER_SHOW_ADS());
            new ProReceiver().onReceive(app, new Intent("com.welrovan.smart.android.pro.action.PRO_INSTALLED"));
            assertFalse(SharedValues.LAUNCHER_SHOW_ADS());
        } finally {
            SharedValues.isProInstalled = false;
            SharedValues.mShouldRestart = false;
        }
    }

    /** The messaging service, running since the first push. */
    private ServiceController<MyFirebaseMessagingService> messaging;

    /** The messaging service gets a push with these data pairs. */
    private void push(String... data) {
        // Arguments alternate key and value and must come in pairs; each pair becomes a string
        // extra of the message.
        Bundle extras = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            extras.putString(data[i], data[i + 1]);
        }
        // Wrapped in FirebaseMessagingService's messaging-event action so the service treats it as
        // an incoming message.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(extras);
        // Built on the first push and kept, so every later push reaches the same service instance.
        if (messaging == null) {
            messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        }
        // Delivers the intent with flags 0 and start id 1.
        messaging.withIntent(message).startCommand(0, 1);
    }
}
