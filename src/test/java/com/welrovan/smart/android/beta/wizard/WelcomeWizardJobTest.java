/*
 * Runs the welcome wizard through three launcher starts and checks how CleanWizard counts cleans.
 * The package manager is set up with another preferred home, so the first start shows the
 * set-default offer. Accepting it starts an activity and posts notification 234, and the boost
 * that follows reports its result, which the test waits for. ShadowDialog.reset between restarts
 * clears the last dialog, so each getLatestDialog call sees only dialogs from that start.
 */
package com.welrovan.smart.android.beta.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.welrovan.smart.android.beta.HomeScreenJobTest;
import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.ThemeStoreJobTest;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The welcome wizard on home loads, with the set-default offer first, the next prompt on a
 * later load and none on the same day's reload; a boost reports the memory freed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WelcomeWizardJobTest {

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    @Test
    public void homeLoadsOfferTheDefaultHomeThenTheNextPromptThenNone() throws Exception {
        // The host's part: another home app is the default.
        ComponentName otherHome = new ComponentName("com.example.home", "com.example.home.Home");
        // A MAIN filter with the HOME and DEFAULT categories is registered for the other activity
        // and made preferred, so this launcher is not the default home.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(otherHome);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(otherHome, home);
        RuntimeEnvironment.getApplication().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY,
                new ComponentName[]{otherHome}, otherHome);

        Launcher launcher = HomeScreenJobTest.startHome();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNotNull(offer.findViewById(R.id.theme_icon));
        offer.findViewById(R.id.dialog_ok).performClick();
        assertNotNull("the home chooser opens", shadowOf(launcher).getNextStartedActivity());
        assertNotNull("the reminder is posted", shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getNotification(234));
        // Choosing goes on with a boost, whose result shows.
        TextView result = launcher.findViewById(R.id.boost_result);
        // The boost ends asynchronously, so the test polls until the text ends with "MB freed".
        ThemeStoreJobTest.await(() -> result.getText().toString().endsWith("MB freed"));

        ShadowDialog.reset();
        launcher = HomeScreenJobTest.restart(launcher);
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        // The second start shows the next prompt, identified by its OK button reading the
        // btn_allow string.
        assertEquals(launcher.getString(R.string.btn_allow),
                ((TextView) next.findViewById(R.id.dialog_ok)).getText().toString());

        ShadowDialog.reset();
        HomeScreenJobTest.restart(launcher);
        // The third start either shows no dialog or shows one that is not visible.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCleanIsCountedEvenWhenARatePromptIsDue() {
        Context app = RuntimeEnvironment.getApplication();
        // With 200 the call returns true and with 10 it returns false, yet clean_count rises by
        // one on each call, reaching 1 and then 2.
        assertTrue(CleanWizard.onCleanCompleted(app, 200, true));
        assertEquals(1, app.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE).getLong("clean_count", 0));
        assertFalse(CleanWizard.onCleanCompleted(app, 10, true));
        assertEquals(2, app.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE).getLong("clean_count", 0));
    }
}
