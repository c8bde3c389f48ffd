/*
 * Runs the app end to end under Robolectric with native graphics and a fixed locale and screen
 * size, recording every screen it reaches. A class-level setup starts local ThemeServer and
 * WeatherServer instances and publishes their URLs through system properties before anything is
 * launched; teardown stops them. The one test registers host apps, launches the manifest's
 * launcher activity, then loops answering whatever the app shows until a Launcher appears, after
 * which scripted helpers walk the home screen, theme store, settings and lock screen. Each save
 * writes a numbered PNG and a matching text dump of the view tree.
 */
package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.welrovan.smart.android.beta.backup.CountryLookupJobTest;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import stubs.server.ThemeServer;
import stubs.server.WeatherServer;


/**
 * README's start command: runs the app as a device would. It starts the server stand-ins, points
 * the app at them, installs a few plain apps, starts the manifest's MAIN/LAUNCHER activity, plays
 * the user's taps, follows each activity started, and writes a screenshot and view tree of each
 * screen to target/start/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rIE-w360dp-h640dp")
public class StartApp {
    /**
     * Relative to the working directory; created in servers() and shared by every save.
     */
    private static final File OUT = new File("target/start");
    /**
     * Incremented before each use, so file numbers start at 01 and follow the order in which
     * screens were reached.
     */
    private int shot;

    private static ThemeServer themeServer;
    private static WeatherServer weatherServer;

    @BeforeClass
    public static void servers() throws Exception {
        // Reuses CountryLookupJobTest's server setup; stopServers undoes it the same way.
        CountryLookupJobTest.servers();
        themeServer = new ThemeServer();
        // start() returns the server's base URL; the property is set before the test launches
        // anything, so code reading it finds the local server.
        System.setProperty("smart.theme.url", themeServer.start());
        weatherServer = new WeatherServer();
        System.setProperty("smart.weather.url", weatherServer.start());
        // mkdirs does nothing when the directory already exists, so files from an earlier run stay
        // and are overwritten only where names repeat.
        OUT.mkdirs();
    }

    @AfterClass
    public static void stopServers() {
        CountryLookupJobTest.stopServers();
        themeServer.stop();
        weatherServer.stop();
    }

    @Test
    public void start() throws Exception {
        // Host apps and settings filters must be registered before launch so the queries and
        // intents the app sends can resolve.
        host();
        Activity activity = launch(launcherIntent());
        save(activity, "splash");
        // A second shot one second later shows the splash animation under way.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(activity, "splash-animated");
        // The user ticks the agreement and presses Launch until the app moves on, allowing what it asks.
        ((CheckBox) activity.findViewById(R.id.cb_agr)).setChecked(true);
        // getLastRequestedPermission keeps returning the latest request, so the request already
        // granted is remembered and compared by identity to avoid answering it twice.
        ShadowActivity.PermissionsRequest answered = null;
        // Each pass handles one thing, checked in this order: a showing dialog, a visible intro, a
        // new permission request, then the next started activity, a finishing activity, or a press
        // of launch; 40 passes bound the loop if the Launcher is never reached.
        for (int step = 0; step < 40; step++) {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                save(activity, "dialog");
                // The first visible button found depth-first in the dialog's window stands for the
                // user's choice.
                firstButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
            } else if (activity.findViewById(R.id.intro_layout) != null
                    && activity.findViewById(R.id.intro_layout).getVisibility() == View.VISIBLE) {
                save(activity, "intro");
                activity.findViewById(R.id.btn_intro_wallpaper).performClick();
            } else if (Shadows.shadowOf(activity).getLastRequestedPermission() != answered
                    && Shadows.shadowOf(activity).getLastRequestedPermission() != null) {
                ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
                answered = request;
                // Grants everything asked, then reports the result by hand; the zero-filled array
                // reads as PERMISSION_GRANTED for every entry, since that constant is 0.
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            } else {
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is handled once.
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    // continue skips the sleep and idle at the end of the pass, so the next pass
                    // runs at once.
                    continue; // answered from getLastRequestedPermission above
                } else if (next != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                    // The overlay right is switched on before RESULT_OK is delivered, so a
                    // canDrawOverlays check after the result sees it granted.
                    ShadowSettings.setCanDrawOverlays(true);
                    Shadows.shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
                } else if (next != null && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(next.getAction())) {
                    // The write-settings screen is answered OK without changing any setting.
                    Shadows.shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
                } else if (next != null) {
                    // Any other intent becomes the current screen and the loop carries on with it;
                    // reaching a Launcher hands over to the scripted tour and ends the test.
                    activity = launch(next);
                    save(activity, next.getComponent().getShortClassName());
                    if (activity instanceof com.android.launcher3.Launcher) {
                        home((com.android.launcher3.Launcher) activity);
                        return;
                    }
                } else if (activity.isFinishing()) {
                    break;
                } else if (activity.findViewById(R.id.btn_launch) != null && activity.findViewById(R.id.btn_launch).getAlpha() > 0) {
                    // Launch is pressed only while its alpha is above 0, so a button still hidden
                    // by alpha waits for a later pass.
                    activity.findViewById(R.id.btn_launch).performClick();
                    save(activity, "launch-pressed");
                }
            }
            Thread.sleep(200); // the app's worker threads run in real time
            // Then runs on the main looper what those threads posted back.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** On the home screen, with a notification shown, the user opens the drawer, starts an app, opens a folder, renames an icon,
     * opens the home menu, searches, visits the left page and plays. */
    private void home(com.android.launcher3.Launcher launcher) throws Exception {
        HomeScreenJobTest.run(2);
        // The user allows the dots listener, the system binds it, and WhatsApp posts a notification.
        Settings.Secure.putString(launcher.getContentResolver(), "enabled_notification_listeners", new ComponentName(launcher,
                com.welrovan.smart.android.beta.screenlock.NLService.class).flattenToString());
        // The listener component is written to enabled_notification_listeners first, then the
        // service is built, connected by hand and given one posted notification for the badge.
        com.welrovan.smart.android.beta.screenlock.NLService dots = Robolectric.buildService(
                com.welrovan.smart.android.beta.screenlock.NLService.class).create().get();
        dots.onListenerConnected();
        dots.onNotificationPosted(BadgeJobTest.notification("com.whatsapp", 1));
        // The home shot waits until weatherView shows text.
        ThemeStoreJobTest.await(() -> ((TextView) launcher.findViewById(com.android.launcher3.R.id.weatherView)).getText().length() > 0);
        save(launcher, "home");
        launcher.findViewById(com.android.launcher3.R.id.weatherView).performClick();
        // Whatever the weather tap started is launched as the weather screen.
        Activity weather = launch(Shadows.shadowOf(launcher).getNextStartedActivity());
        ThemeStoreJobTest.await(() -> ((TextView) weather.findViewById(com.android.launcher3.R.id.tv_now_condition)).getText().length() > 0);
        save(weather, "weather");
        launcher.findViewById(com.android.launcher3.R.id.digitalClockView).performClick();
        // The clock's target is only printed, not launched.
        System.out.println("Tapped the clock, started: " + Shadows.shadowOf(launcher).getNextStartedActivity());
        // The first hotseat child is tapped to open the drawer saved next.
        launcher.getHotseat().getLayout().getChildAt(0).performClick();
        HomeScreenJobTest.run(1);
        save(launcher, "drawer");
        // The TreeMap orders icons by key, so the first value is the same icon on every run.
        View app = HomeScreenJobTest.icons(launcher.getAppsView(), new TreeMap<>()).values().iterator().next();
        app.performClick();
        System.out.println("Tapped " + ((TextView) app).getText() + ", started: " + Shadows.shadowOf(launcher).getNextStartedActivity());
        launcher.onBackPressed();

        com.android.launcher3.Workspace workspace = launcher.getWorkspace();
        // The last page holds the Social and Camera icons looked up below; a missing label makes
        // get return null.
        workspace.snapToPage(workspace.getPageCount() - 1);
        HomeScreenJobTest.run(1);
        save(launcher, "desktop-folders");
        Map<String, BubbleTextView> desktop = HomeScreenJobTest.icons(workspace, new TreeMap<>());
        desktop.get("Social").performClick();
        save(launcher, "folder-open");
        launcher.onBackPressed();
        // A long press opens the icon's popup; its first child is taken as the entry that shows
        // edit_title, and edit_done applies the new name.
        desktop.get("Camera").performLongClick();
        save(launcher, "icon-popup");
        ((ViewGroup) AbstractFloatingView.getTopOpenView(launcher)).getChildAt(0).performClick();
        ((EditText) launcher.findViewById(com.android.launcher3.R.id.edit_title)).setText("Photos");
        save(launcher, "customize");
        launcher.findViewById(com.android.launcher3.R.id.edit_done).performClick();
        HomeScreenJobTest.run(2);
        save(launcher, "customized");

        // Long-pressing the current page itself, not an icon, opens the home menu.
        workspace.getChildAt(workspace.getCurrentPage()).performLongClick();
        HomeScreenJobTest.run(1);
        save(launcher, "home-menu");
        launcher.onBackPressed();
        workspace.snapToPage(1);
        HomeScreenJobTest.run(1);

        launcher.findViewById(com.android.launcher3.R.id.search_bar).performClick();
        HomeScreenJobTest.run(2);
        EditText query = launcher.findViewById(com.android.launcher3.R.id.edit_search_input);
        // Both queries reuse the same field, each saved as its own shot.
        for (String text : new String[]{"cam", "wifi"}) {
            query.setText(text);
            Thread.sleep(200); // the search loaders run on background threads
            HomeScreenJobTest.run(1);
            save(launcher, "search-" + text);
        }
        launcher.onBackPressed();

        store(launcher);
        settings(launcher);

        // After the swipe the left page's pause button is pressed twice, to play and then stop.
        HomeScreenJobTest.swipe(workspace, 40, 300);
        save(launcher, "left-page");
        launcher.findViewById(R.id.btn_pause).performClick();
        HomeScreenJobTest.run(3);
        save(launcher, "left-page-playing");
        launcher.findViewById(R.id.btn_pause).performClick();
        launcher.onBackPressed();
        HomeScreenJobTest.run(1);
        save(launcher, "home-back");
        lockScreen(launcher);
    }

    /** The user turns the lock screen on in the settings; the screen goes off and on, and the lock shows. */
    private void lockScreen(com.android.launcher3.Launcher launcher) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Brightness and manual brightness mode get fixed values before the lock feature is turned
        // on.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // The lock feature's permissions are granted up front so enabling it does not stop at a
        // request.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_SETTINGS);
        ((com.welrovan.smart.android.beta.Launcher) launcher).startLauncherSettings();
        Activity settings = launch(Shadows.shadowOf(launcher).getNextStartedActivity());
        // Opens the settings_root child tagged "6", whose page holds lin_lock_enable.
        settings.findViewById(R.id.settings_root).findViewWithTag("6").performClick();
        HomeScreenJobTest.run(1);
        settings.findViewById(R.id.lin_lock_enable).performClick();
        save(settings, "settings-screen-lock-on");
        settings.finish();
        // Robolectric does not run started services, so the started intent is taken from the
        // application and the service run through create and startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(com.welrovan.smart.android.beta.screenlock.ScreenRecieverService.class,
                Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The screen-off broadcast leads to a second started service, LockService, run the same
        // way before screen-on shows the lock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        HomeScreenJobTest.run(1);
        Robolectric.buildService(com.welrovan.smart.android.beta.screenlock.LockService.class,
                Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        HomeScreenJobTest.run(1);
        // The lock's root view is read by reflection from the mMainView field of
        // ScreenLockImpl._instance and saved as a view rather than through an activity.
        View lock = (View) org.robolectric.util.ReflectionHelpers.getField(
                com.welrovan.smart.android.beta.screenlock.locker.ScreenLockImpl._instance, "mMainView");
        save(lock, "lock-screen");
        lock.findViewById(R.id.btn_control_calc).performClick();
        HomeScreenJobTest.run(1);
        System.out.println("Tapped the lock's calculator, started: " + Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** From the home screen the user opens the theme store, a theme's detail and the theme search. */
    private void store(com.android.launcher3.Launcher launcher) throws Exception {
        ((com.welrovan.smart.android.beta.Launcher) launcher).startThemeSettings();
        Activity store = launch(Shadows.shadowOf(launcher).getNextStartedActivity());
        // Waits until the store lists more than one theme name, then scrolls to the top so the
        // shot starts at the first item.
        ThemeStoreJobTest.await(() -> ThemeStoreJobTest.names(store).size() > 1);
        ((androidx.recyclerview.widget.RecyclerView) store.findViewById(R.id.recyclerView)).scrollToPosition(0);
        HomeScreenJobTest.run(2);
        save(store, "theme-store");
        store.findViewById(R.id.tab_installed).performClick();
        ThemeStoreJobTest.await(() -> ThemeStoreJobTest.names(store).contains("Default Theme"));
        save(store, "theme-store-installed");
        store.findViewById(R.id.tab_all).performClick();
        ThemeStoreJobTest.await(() -> ThemeStoreJobTest.names(store).contains("Ocean Blue"));
        ThemeStoreJobTest.item(store, "Ocean Blue").performClick();
        // The detail is started for a result, so it is taken from getNextStartedActivityForResult
        // rather than getNextStartedActivity.
        Activity detail = launch(Shadows.shadowOf(store).getNextStartedActivityForResult().intent);
        HomeScreenJobTest.run(2);
        save(detail, "theme-detail");
        // The search screen is opened with an explicit intent rather than through a tap.
        Activity search = launch(new Intent(store, com.welrovan.smart.android.beta.theme.SearchThemeActivity.class));
        HomeScreenJobTest.run(2);
        save(search, "theme-search");
    }

    /** The user opens the launcher's settings, each of their pages, and About. */
    private void settings(com.android.launcher3.Launcher launcher) throws Exception {
        ((com.welrovan.smart.android.beta.Launcher) launcher).startLauncherSettings();
        Activity settings = launch(Shadows.shadowOf(launcher).getNextStartedActivity());
        save(settings, "settings");
        ViewGroup pages = settings.findViewById(R.id.settings_root);
        // Every child of settings_root is cast to TextView and opened in turn; its text,
        // lowercased with spaces as dashes, names the shot, e.g. "Lock Screen" gives
        // settings-lock-screen.
        for (int i = 0; i < pages.getChildCount(); i++) {
            TextView page = (TextView) pages.getChildAt(i);
            page.performClick();
            HomeScreenJobTest.run(1);
            String name = "settings-" + page.getText().toString().toLowerCase().replace(' ', '-');
            // An untagged page starts its own activity, which is launched and saved; a tagged page
            // opens inside the settings activity and is left with back.
            if (page.getTag() == null) {
                save(launch(Shadows.shadowOf(settings).getNextStartedActivity()), name);
            } else {
                save(settings, name);
                settings.onBackPressed();
                HomeScreenJobTest.run(1);
            }
        }
        settings.finish();
        HomeScreenJobTest.run(1);
    }

    /** The host's part: a settings app and a few plain apps, as a phone has them. */
    private void host() throws Exception {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        pm.addActivityIfNotPresent(settings);
        // Each action gets a DEFAULT-category filter with the package scheme on the settings
        // component, so the app's settings intents resolve instead of failing.
        for (String action : new String[]{Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("package");
            pm.addIntentFilterForActivity(settings, filter);
        }
        // Apps of the categories the launcher groups into folders, and one of none; some by their real entries.
        String[][] apps = {{"Gmail", "com.google.android.gm"}, {"Maps", "com.google.android.apps.maps"},
                {"WhatsApp", "com.whatsapp"}, {"Instagram", "com.instagram.android"},
                {"Clock", "com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"Calculator", "com.android.calculator2", "com.android.calculator2.Calculator"},
                {"Camera", "com.android.camera2", "com.android.camera.CameraLauncher"}, {"Notes", "com.example.notes"}};
        // Each entry is label and package with an optional activity; without one the activity is
        // the package plus ".Main", e.g. {"Notes", "com.example.notes"} gives
        // com.example.notes.Main.
        for (String[] app : apps) {
            HomeScreenJobTest.installApp(app[0], new ComponentName(app[1], app.length > 2 ? app[2] : app[1] + ".Main"));
        }
    }

    /**
     * For an activity-alias the targetActivity is used, since launch() loads the component's class
     * by name and an alias has none; get(0) assumes the manifest declares at least one match.
     */
    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        String activity = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        return main.setComponent(new ComponentName(info.activityInfo.packageName, activity));
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) throw new IllegalStateException("No activity for " + intent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The user's first choice on a dialog: its first button shown. */
    private View firstButton(View view) {
        // Hidden subtrees are skipped whole, since an invisible or gone parent hides its buttons
        // from the user too.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof Button) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) return button;
            }
        }
        return null;
    }

    private void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void save(Activity activity, String name) throws Exception {
        // A showing dialog is shot instead of the activity, since it is what the user sees on top.
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
        save(root, name);
    }

    private void save(View root, String name) throws Exception {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lets the screen lay out
        // Two-digit number then the label, e.g. the third shot named intro writes 03-intro.png and
        // 03-intro.txt.
        String base = String.format("%02d-%s", ++shot, name);
        // Width and height are at least 1 because createBitmap rejects zero sizes, which an
        // unlaid-out view can report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF37474F); // the device's wallpaper, behind the launcher's window
        root.jumpDrawablesToCurrentState(); // the checkboxes' animations, done as on a device
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter tree = new PrintWriter(new File(OUT, base + ".txt"))) {
            dump(root, "", tree);
        }
    }

    /**
     * One line per view, two more spaces per depth: class name, id entry name when set, text for a
     * TextView, and GONE or INVISIBLE unless visible.
     */
    private void dump(View view, String indent, PrintWriter out) {
        String id = view.getId() != View.NO_ID ? " id=" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
