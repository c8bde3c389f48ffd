/*
 * Starts the launcher inside Robolectric as a fresh app process, with apps planted in the shadow
 * package manager and in LauncherApps, then checks the drawer, app starts and paging to the left
 * page. The other test classes share its static helpers. newProcess clears the singletons.
 * installApp and installApps fill the package manager before startHome, so the model's first load
 * sees those apps. run advances the main looper in quarter-second steps, each after the model's
 * worker thread has drained its queue. The touch helpers build events by hand and end with run, so
 * pages settle before the asserts.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Workspace;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.widget.ContentLeftPageNoFeed;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.search.utils.DataHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home screen: the HOME intent opens the launcher, whose drawer lists the installed apps with
 * their labels and icons, leaves hidden apps out and starts a tapped app; a swipe right shows the
 * left page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeScreenJobTest {

    /**
     * Each test is a new app process: the process-wide singletons, which Robolectric keeps from
     * the tests before, start again on this test's application.
     */
    @Before
    public void newProcess() {
        // Each named static field holds a cached singleton; setStaticField fails when a field is
        // renamed, so these strings must track those classes. Nulling the fields makes the next
        // get build a new instance on this test's application.
        ReflectionHelpers.setStaticField(LauncherAppState.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UserManagerCompat.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DrawableFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "_instance", null);
        ReflectionHelpers.setStaticField(SearchSettings.class, "_instance", null);
        ReflectionHelpers.setStaticField(DataHandler.class, "sInstance", null);
        // Called after the reset, so AppSettings is built again on this test's application.
        AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeListsInstalledAppsLeavesHiddenOutAndStartsTappedApp() throws Exception {
        // Installed before startHome, so the model's first load already lists them.
        installApps("Mail", "Clock", "Camera", "Notes");
        Launcher launcher = startHome();

        // Notes is hidden after the launcher has started; run(2) gives the model time to reload
        // the app list without it.
        CMMAppFilter.hideComponent(launcher, new ComponentKey(component("Notes"), Process.myUserHandle()), true);
        run(2);
        // The first hotseat child is clicked, and a second of looper time passes before the drawer
        // is read; icons skips any group that is not VISIBLE.
        launcher.getHotseat().getLayout().getChildAt(0).performClick();
        run(1);

        Map<String, BubbleTextView> icons = drawerIcons(launcher);
        // Comparing whole sets fails both when Notes is still shown and when any other item icon
        // turns up.
        assertEquals(new HashSet<>(Arrays.asList("Mail", "Clock", "Camera")), icons.keySet());
        for (BubbleTextView icon : icons.values()) {
            // Index 1 of getCompoundDrawables is the top drawable, the icon drawn above the label.
            assertNotNull(icon.getCompoundDrawables()[1]);
        }
        icons.get("Camera").performClick();
        assertEquals(component("Camera"), shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void swipeRightShowsLeftPageAndBackReturnsToDefaultPage() throws Exception {
        Launcher launcher = startHome();
        Workspace workspace = launcher.getWorkspace();
        int defaultPage = workspace.getCurrentPage();
        // Child 0 of the workspace is the left page; the start page is a later one.
        assertTrue(workspace.getChildAt(0) instanceof ContentLeftPageNoFeed);
        assertFalse(launcher.isOnCustomContent());

        // A rightward drag from x 40 to 300 scrolls back one page, onto page 0.
        swipe(workspace, 40, 300);
        assertEquals(0, workspace.getCurrentPage());
        assertTrue(launcher.isOnCustomContent());
        // The launcher's background is fully opaque on the left page and fully clear again once
        // back has returned to the start page.
        assertEquals(1f, launcher.getBackground().getAlpha(), 0f);

        launcher.onBackPressed();
        run(1);
        assertEquals(defaultPage, workspace.getCurrentPage());
        assertFalse(launcher.isOnCustomContent());
        assertEquals(0f, launcher.getBackground().getAlpha(), 0f);
    }

    @Test
    public void pagingIsBlockedWhileTheLeftPageGameRuns() throws Exception {
        Launcher launcher = startHome();
        Workspace workspace = launcher.getWorkspace();
        int defaultPage = workspace.getCurrentPage();
        swipe(workspace, 40, 300);
        assertEquals(0, workspace.getCurrentPage());

        // After the first press, a leftward swipe cannot move off page 0; the second press
        // restores paging.
        workspace.findViewById(R.id.btn_pause).performClick();
        run(1);
        swipe(workspace, 300, 40);
        assertEquals(0, workspace.getCurrentPage());

        workspace.findViewById(R.id.btn_pause).performClick();
        run(1);
        swipe(workspace, 300, 40);
        assertEquals(defaultPage, workspace.getCurrentPage());
    }

    /** The host's part: plain apps with a launcher entry, listed by LauncherApps. */
    static void installApps(String... labels) throws Exception {
        for (String label : labels) {
            // Each label gives its own package through component, e.g. "Mail" gives package
            // com.example.mail with activity com.example.mail.Main.
            installApp(label, component(label).getPackageName());
        }
    }

    /** The host's part: a plain app of the package with a launcher entry, listed by LauncherApps. */
    static void installApp(String label, String pkg) throws Exception {
        installApp(label, new ComponentName(pkg, pkg + ".Main"));
    }

    /** The host's part: an app whose launcher entry is the component. */
    public static void installApp(String label, ComponentName component) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = component.getPackageName();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // createNewFile leaves an empty file, so sourceDir names a path that exists; for a package
        // installed twice it returns false and keeps the file.
        File apk = new File(context.getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        // The activity is registered and given a MAIN/LAUNCHER filter so that launcher-intent
        // queries find it. It is then read back, marked exported and written back.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        ActivityInfo activity = context.getPackageManager().getActivityInfo(component, 0);
        activity.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        // The LauncherActivityInfo is built through reflection from the updated ActivityInfo and
        // added for the current user to the shadow LauncherApps, whose activity list the launcher
        // reads.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                        activity, new IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())));
        shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
    }

    private static ComponentName component(String label) {
        // The label is lower-cased, so labels that differ only in case map to the same component.
        String pkg = "com.example." + label.toLowerCase();
        return new ComponentName(pkg, pkg + ".Main");
    }

    /** The activity the HOME intent resolves to in the app's own package, started. */
    public static Launcher startHome() throws Exception {
        return home().get();
    }

    /** The activity the HOME intent resolves to in the app's own package, started, by its controller. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Launcher> home() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own home activity, whatever Launcher subclass
        // the manifest declares; resolveActivity returns null, and the next line throws, if there
        // is none.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        Class<? extends Launcher> type = (Class<? extends Launcher>) Class.forName(info.activityInfo.name);
        // setup runs create, start, post-create and resume and makes the activity visible; run(2)
        // then lets the model's load reach the views.
        ActivityController<? extends Launcher> launcher = Robolectric.buildActivity(type, home).setup();
        run(2);
        return launcher;
    }

    /** The launcher closed, the process gone, and home started again. */
    public static Launcher restart(Launcher launcher) throws Exception {
        // finish and a second of looper time close the old activity before the singletons are
        // cleared, so the new launcher starts on fresh state.
        launcher.finish();
        run(1);
        new HomeScreenJobTest().newProcess();
        return startHome();
    }

    /** The app icons the drawer shows, by label. */
    private static Map<String, BubbleTextView> drawerIcons(Launcher launcher) {
        return icons(launcher.getAppsView(), new HashMap<>());
    }

    /** The item icons under the view, by label. */
    static Map<String, BubbleTextView> icons(View view, Map<String, BubbleTextView> found) {
        // A BubbleTextView is recorded only when its tag is an ItemInfo; a later icon with the
        // same label replaces the earlier one.
        if (view instanceof BubbleTextView && view.getTag() instanceof ItemInfo) {
            found.put(((BubbleTextView) view).getText().toString(), (BubbleTextView) view);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** A quick sideways drag across the view, then time for the pages to settle. */
    static void swipe(View view, float fromX, float toX) throws Exception {
        long down = SystemClock.uptimeMillis();
        // The drag runs along a line a third of the view's height from its top.
        float y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal moves, 10 ms apart. From 40 to 300 each step adds 26 px, so step 1 is at
            // 66 and step 10 at 300.
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 110 ms after going down, 10 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
        run(1);
    }

    /** Runs the app's main looper, each step after the model's worker thread has done its queue. */
    public static void run(int seconds) throws InterruptedException {
        // seconds × 4 steps of 250 ms, so run(2) gives eight steps and two seconds of main-looper
        // time.
        for (int i = 0; i < seconds * 4; i++) {
            CountDownLatch worker = new CountDownLatch(1);
            // The latch counts down only when the worker looper reaches this message, so
            // everything posted to it before has already run.
            new Handler(LauncherModel.getWorkerLooper()).post(worker::countDown);
            // The result of await is not checked: after 10 s the step goes on even if the worker
            // is still busy.
            worker.await(10, TimeUnit.SECONDS);
            // Then runs the main-looper tasks due within the next 250 ms, including any the worker
            // posted back.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }
}
