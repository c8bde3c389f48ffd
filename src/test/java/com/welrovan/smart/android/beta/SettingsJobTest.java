/*
 * Walks the launcher's SettingsActivity pages and checks their effect on the launcher, the search
 * pane and the lock screens. Every activity that a click starts is built by hand. open creates the
 * next started activity, answer creates the next one started for a result, lets a lambda act on it
 * and hands its result back, and settingsPage opens a page by its row tag. Changes are checked
 * after the test pauses and resumes the home controller, so those tests keep the controller from
 * HomeScreenJobTest.home. Views are found by id, by tag or by their text.
 */
package com.welrovan.smart.android.beta;

import static com.welrovan.smart.android.beta.HomeScreenJobTest.icons;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.installApps;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.run;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.screenlock.NLService;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;
import com.welrovan.smart.android.beta.view.PagedViewIcon;
import com.welrovan.smart.android.beta.widget.R;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * The launcher's settings and what their pages change: search, general, icon size, hide apps,
 * about, the screen lock and the notification-dot row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsJobTest {

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    @Test
    public void hiddenAppsLeaveTheDrawerAndIconSizeChangesTheLauncher() throws Exception {
        installApps("Mail", "Notes");
        ActivityController<? extends Launcher> home = HomeScreenJobTest.home();
        Launcher launcher = home.get();

        // openHiddenApps starts SettingsActivity; open builds it from the launcher's
        // started-activity queue.
        launcher.openHiddenApps();
        SettingsActivity settings = open(launcher);
        // Selecting a cell and pressing hide applies the choice and closes the settings.
        cell(settings, "Notes").performClick();
        settings.findViewById(R.id.btn_hide).performClick();
        assertTrue(settings.isFinishing());
        // The home controller is paused and resumed before the drawer is checked.
        home.pause().resume();
        run(2);
        assertTrue(inDrawer(launcher, "Mail"));
        assertFalse(inDrawer(launcher, "Notes"));

        launcher.openHiddenApps();
        settings = open(launcher);
        // Selecting Notes again and pressing hide toggles it back into the drawer.
        cell(settings, "Notes").performClick();
        settings.findViewById(R.id.btn_hide).performClick();
        run(2);
        assertTrue(inDrawer(launcher, "Notes"));

        // Read before the change, so the check after resume compares against the launcher's own
        // size.
        int iconSize = launcher.getDeviceProfile().iconSizePx;
        settings = settingsPage(launcher, "2");
        PagedViewIcon preview = settings.findViewById(R.id.icon1);
        int previewSize = preview.getCompoundDrawables()[1].getBounds().width();
        ((BubbleSeekBar) settings.findViewById(R.id.seek_icon_size)).setProgress(125f);
        assertEquals(previewSize * 1.25f, preview.getCompoundDrawables()[1].getBounds().width(), 1f);
        // Back from the page returns to the settings' root list rather than closing the activity.
        settings.onBackPressed();
        run(1);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_root).getVisibility());
        settings.finish();
        home.pause().resume();
        run(2);
        // The resumed launcher's device profile carries the same 1.25 factor in its icon size.
        assertEquals(iconSize * 1.25f, home.get().getDeviceProfile().iconSizePx, 1f);
    }

    @Test
    public void excludedAppsLeaveSearchBehindTheLockPattern() throws Exception {
        installApps("Mail", "Camera");
        // Pattern mode with a stored pattern makes the exclude list ask for that pattern before it
        // opens.
        LockSetting.get().setLockMode(2);
        AppSettings.get().setRecoveryPattern("0124");
        // Settings results start off, so the first toggle below turns them on and the second turns
        // them off.
        SearchSettings.get().getDefaultPreferencesEditor().putBoolean("enable-settings", false).commit();
        ActivityController<? extends Launcher> home = HomeScreenJobTest.home();
        Launcher launcher = home.get();

        launcher.openSearchSettings();
        SettingsActivity settings = open(launcher);
        View exclude = settings.findViewById(R.id.lin_search_showhistory_excludeapps);
        // The exclude row stays disabled until lin_search_merger_hide is clicked.
        assertFalse("hidden apps stand for the excluded ones", exclude.isEnabled());
        settings.findViewById(R.id.lin_search_merger_hide).performClick();
        assertTrue(exclude.isEnabled());
        exclude.performClick();
        // peek leaves the intent queued; receiveResult with RESULT_OK counts as a correct pattern
        // without drawing one.
        Intent verify = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(PatternActivity.class.getName(), verify.getComponent().getClassName());
        shadowOf(settings).receiveResult(verify, Activity.RESULT_OK, null);
        run(1);
        cell(settings, "Camera").performClick();
        settings.findViewById(R.id.btn_hide).performClick();
        run(1);
        // Camera is excluded before the search results are checked.
        toggleSettingsResults(settings, home);

        SearchJobTest.open(launcher);
        SearchJobTest.type(launcher.findViewById(R.id.edit_search_input), "wifi");
        assertTrue("the settings results are on again", SearchJobTest.rows(launcher).contains("Wi-Fi and network"));
        launcher.onBackPressed();
        launcher.openSearchSettings();
        toggleSettingsResults(open(launcher), home);
        SearchJobTest.open(launcher);
        SearchJobTest.type(launcher.findViewById(R.id.edit_search_input), "wifi");
        assertFalse("and off", SearchJobTest.rows(launcher).contains("Wi-Fi and network"));
        SearchJobTest.type(launcher.findViewById(R.id.edit_search_input), "m");
        assertTrue(SearchJobTest.rows(launcher).contains("Mail"));
        assertFalse(SearchJobTest.rows(launcher).contains("Camera"));
        launcher.onBackPressed();
        // Exclusion applies to search only; the drawer still lists Camera.
        assertTrue(inDrawer(launcher, "Camera"));
    }

    @Test
    public void aboutOpensItsThreePagesAndTheContactMail() throws Exception {
        Launcher launcher = startHome();
        launcher.startLauncherSettings();
        SettingsActivity settings = open(launcher);
        ViewGroup rows = settings.findViewById(R.id.settings_root);
        // The last child of the settings root is the row that opens the about page.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity about = open(settings);

        String[] pages = {"privacy", "terms", "licence"};
        int[] buttons = {R.string.about_privacy, R.string.about_terms, R.string.about_licence};
        for (int i = 0; i < 3; i++) {
            text(about, buttons[i]).performClick();
            Activity web = open(about);
            // Page i's title is entry i of web_titles, so the array must follow the privacy,
            // terms, licence order.
            assertEquals(about.getResources().getStringArray(R.array.web_titles)[i], web.getTitle());
            // The WebView is the content view's first child.
            WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/web/" + pages[i] + ".html", shadowOf(page).getLastLoadedUrl());
            // open throws if the asset is not packaged, so this line also checks that the file
            // exists.
            web.getAssets().open("web/" + pages[i] + ".html").close();
        }
        text(about, R.string.about_contact).performClick();
        // The started intent wraps the mail intent as EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(about.getString(R.string.subject_contact), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void generalPageSetsTwoLineLabelsAndWhetherNewAppsGoOnTheDesktop() throws Exception {
        ActivityController<? extends Launcher> home = HomeScreenJobTest.home();
        Launcher launcher = home.get();
        installApps("Notes");
        // The package is added while home runs, so with the defaults its icon goes onto the
        // desktop.
        launcher.getModel().onPackageAdded("com.example.notes", Process.myUserHandle());
        run(2);
        assertTrue(icons(launcher.getWorkspace(), new HashMap<>()).containsKey("Notes"));

        SettingsActivity settings = settingsPage(launcher, "1");
        settings.findViewById(R.id.lin_general_two_line).performClick();
        // Both rows toggle: two-line labels turn on, and adding new apps to the desktop turns off.
        settings.findViewById(R.id.lin_general_auto_add_shortcuts).performClick();
        settings.finish();
        // Applied to the launcher on pause and resume; Notes then shows up to two lines.
        home.pause().resume();
        run(2);
        launcher = home.get();
        assertEquals(2, icons(launcher.getWorkspace(), new HashMap<>()).get("Notes").getMaxLines());

        installApps("Maps");
        launcher.getModel().onPackageAdded("com.example.maps", Process.myUserHandle());
        run(2);
        // With auto-add off, a new package reaches only the drawer.
        assertFalse(icons(launcher.getWorkspace(), new HashMap<>()).containsKey("Maps"));
        assertTrue(inDrawer(launcher, "Maps"));
    }

    @Test
    public void notificationDotRowFollowsTheListenerAccess() throws Exception {
        Launcher launcher = startHome();
        SettingsActivity settings = settingsPage(launcher, "1");
        TextView summary = settings.findViewById(R.id.tv_general_notification_summery);
        assertEquals(settings.getString(R.string.title_missing_notification_access), summary.getText());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.im_general_notification).getVisibility());

        ContentResolver resolver = settings.getContentResolver();
        // The secure setting holds flattened listener components; naming NLService counts as
        // granted access.
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                new ComponentName(settings, NLService.class).flattenToString());
        // notifyChange alerts the observers of that setting's URI, which is how the page learns to
        // refresh its row.
        resolver.notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
        run(1);
        assertEquals(settings.getString(R.string.icon_badging_desc_on), summary.getText());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.im_general_notification).getVisibility());

        // An empty list withdraws the access again.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", "");
        resolver.notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
        run(1);
        assertEquals(settings.getString(R.string.title_missing_notification_access), summary.getText());
    }

    /**
     * The screen lock's passcode is typed twice, changed only after the old one, then swapped
     * for a drawn pattern; the avatar is cropped for the lock screen, and the hidden apps ask for
     * the pattern.
     */
    @Test
    public void screenLockCodesAreMadeTwiceChangedAfterTheOldOneAndGuardTheHiddenApps() throws Exception {
        Launcher launcher = startHome();
        SettingsActivity settings = settingsPage(launcher, "6");

        settings.findViewById(R.id.lin_lock_security_type).performClick();
        // Item 1 of the security dialog is the passcode, which gives lock mode 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        answer(settings, lock -> {
            press(lock, "1234");
            // After the first entry the screen shows the confirm message; the code is stored after
            // the second entry.
            assertEquals(lock.getString(R.string.passcode_title_confirm), shown(lock));
            press(lock, "1234");
        });
        assertEquals("1234", AppSettings.get().getRecoveryPasscode());
        assertEquals(1, LockSetting.get().getLockMode());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lin_lock_passcode).getVisibility());

        settings.findViewById(R.id.lin_lock_passcode_change).performClick();
        answer(settings, lock -> {
            // A wrong old code shows the verify-wrong message and keeps waiting; the correct old
            // code then opens entry of the new one, typed twice.
            press(lock, "9999");
            assertEquals(lock.getString(R.string.passcode_title_verify_wrong), shown(lock));
            press(lock, "1234");
            press(lock, "5678");
            press(lock, "5678");
        });
        assertEquals("5678", AppSettings.get().getRecoveryPasscode());

        settings.findViewById(R.id.lin_lock_security_type).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Switching to a pattern first asks for the current passcode, then for the pattern twice.
        answer(settings, lock -> press(lock, "5678"));
        answer(settings, lock -> {
            // Cells 0, 1 and 2 are the top row from left to right, then 4 is the centre; the
            // pattern is stored as "0124".
            draw(lock, 0, 1, 2, 4);
            draw(lock, 0, 1, 2, 4);
        });
        assertEquals("0124", AppSettings.get().getRecoveryPattern());
        assertEquals(2, LockSetting.get().getLockMode());

        File picked = new File(settings.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 300 × 200 picture; the saved avatar is 200 × 200, a square the size of the shorter
            // side.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.findViewById(R.id.lin_avatar).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen is accepted as it opens; answer still checks that it finished itself.
        answer(settings, crop -> { });
        Bitmap avatar;
        try (FileInputStream in = new FileInputStream(new File(settings.getFilesDir(), "_avatar.png"))) {
            avatar = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());

        settings.finish();
        launcher.openHiddenApps();
        settings = open(launcher);
        // With a pattern set, hidden apps first start PatternActivity and show no app grid until
        // it answers.
        assertEquals(PatternActivity.class.getName(),
                shadowOf(settings).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(null, settings.findViewById(R.id.app_grid));
    }

    /**
     * Makes the activity the page started for a result, lets the user act on it, and hands its
     * result back.
     */
    private static void answer(Activity settings, Consumer<Activity> user) throws Exception {
        // Takes the next for-result start off the queue, builds that class by name and sets it up.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        run(1);
        user.accept(activity);
        assertTrue(activity.isFinishing());
        // Passing the original intent lets Robolectric match it to its request code; the code and
        // data are whatever the activity set before finishing.
        shadowOf(settings).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        run(1);
    }

    private static void press(Activity lock, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each key is the first TextView whose text is the digit; if a key is missing, find
            // returns null and performClick throws.
            find(lock.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
    }

    /** The passcode screen's message. */
    private static CharSequence shown(Activity lock) {
        // Relies on the layout: the message is the first child of the content root's first child.
        return ((TextView) ((ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0)).getText();
    }

    /** Draws through the cells, numbered row by row from 0 at the top left. */
    private static void draw(Activity lock, int... cells) {
        // The grid is the second child of that same root; each cell is a third of its width and
        // height inside the padding.
        View grid = ((ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        float cellWidth = (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / 3f;
        float cellHeight = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell c sits in column c % 3 and row c / 3; cell 4 is column 1, row 1, the grid's
            // centre.
            float x = grid.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellWidth;
            float y = grid.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellHeight;
            // The first cell gets ACTION_DOWN and later cells ACTION_MOVE, 20 ms apart; ACTION_UP
            // follows 10 ms after the last, at the same point.
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** The launcher's settings, opened from home on the page of the tag. */
    public static SettingsActivity settingsPage(Launcher launcher, String tag) throws Exception {
        launcher.startLauncherSettings();
        SettingsActivity settings = open(launcher);
        // findViewWithTag searches the root and its descendants; a missing tag gives null and the
        // click throws.
        settings.findViewById(R.id.settings_root).findViewWithTag(tag).performClick();
        run(1);
        return settings;
    }

    /** The activity the one before started, made and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The cast to T is unchecked, so a wrong type fails with ClassCastException where the
        // caller assigns the result.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        run(1);
        return activity;
    }

    /** The search page's providers dialog turns the settings results over; the page closes and home comes back. */
    private static void toggleSettingsResults(Activity settings, ActivityController<? extends Launcher> home) throws Exception {
        settings.findViewById(R.id.lin_search_search_provider).performClick();
        run(1);
        // Item 1 of the providers dialog flips the settings results, so each call turns them over
        // once.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        settings.finish();
        home.pause().resume();
    }

    /** The cell of the hide-apps grid with the app's label. */
    private static View cell(Activity settings, String label) {
        ViewGroup grid = settings.findViewById(R.id.app_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every grid child must hold a TVappName view; the first exact label match is
            // returned.
            TextView name = grid.getChildAt(i).findViewById(R.id.TVappName);
            if (name.getText().toString().equals(label)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("No app " + label);
    }

    private static View text(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first TextView with exactly the
        // text, whether or not it is shown.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean inDrawer(Launcher launcher, String label) throws Exception {
        // icons skips groups that are not VISIBLE, so the drawer is shown and given a second
        // before it is read.
        launcher.showAppDrawer();
        run(1);
        return icons(launcher.getAppsView(), new HashMap<>()).containsKey(label);
    }
}
