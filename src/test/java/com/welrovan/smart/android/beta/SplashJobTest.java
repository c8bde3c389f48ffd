/*
 * Robolectric tests of SplashActivity that build a fresh activity, drive its views or its consent
 * callback directly, and check the toast, the started intents, view visibility and stored flags
 * that follow. A shared @Before reuses another test class's per-test setup, so every test starts
 * from the same state. Tests whose outcome depends on work posted after a click call
 * HomeScreenJobTest.run before asserting. The logo test instead samples the ImageView's drawable
 * at fixed steps of the main looper to rebuild the frame sequence it played.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.launcher3.LauncherAppState;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


/**
 * The splash gates entry on the agreement and the permissions, then hands off to the home
 * activity, showing the intro on the first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    @Before
    public void newProcess() {
        // Runs HomeScreenJobTest's per-test setup on a throwaway instance, so both classes begin
        // each test from the same state.
        new HomeScreenJobTest().newProcess();
    }

    private static SplashActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and accept clicks as soon as this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void launchWithoutTheAgreementShowsAToast() {
        SplashActivity splash = start();
        splash.findViewById(R.id.btn_launch).performClick();
        // Without ticking cb_agr, pressing launch must only warn: the toast text is matched
        // exactly and no activity may have been started.
        assertEquals("To use CMM Launcher beta, You must read and agree our Privacy Policy & TOS",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreedLaunchShowsTheIntroThenOpensHome() throws Exception {
        // Granting the runtime permissions and the overlay right up front keeps the permission
        // panel shown in a later test from appearing, so the launch click can lead to the intro.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = start();
        ((CheckBox) splash.findViewById(R.id.cb_agr)).setChecked(true);
        splash.findViewById(R.id.btn_launch).performClick();
        HomeScreenJobTest.run(5);

        View intro = splash.findViewById(R.id.intro_layout);
        assertEquals(View.VISIBLE, intro.getVisibility());
        splash.findViewById(R.id.btn_intro_skip).performClick();

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(splash.getPackageName(), home.getPackage());
        // Masking with both flags checks that each one is set while ignoring any other flags the
        // home intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(splash.isFinishing());
        // Skipping the intro must persist two things: the first-launch setting is cleared and
        // INTRO_SCREEN_DISMISSED is stored true in the launcher's shared preferences.
        assertFalse(AppSettings.get().isAppFirstLaunch());
        assertTrue(splash.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .getBoolean(SplashActivity.INTRO_SCREEN_DISMISSED, false));
    }

    @Test
    public void splashLogoPlaysEachFrameOnceInOrder() {
        SplashActivity splash = start();
        ImageView logo = splash.findViewById(R.id.splash_image);
        List<String> shown = new ArrayList<>();
        List<String> frames = new ArrayList<>();
        // The expected sequence is animation_logo_1 through animation_logo_67, each exactly once
        // and in order.
        for (int frame = 1; frame <= 67; frame++) {
            frames.add("animation_logo_" + frame);
        }
        // 90 ticks of 33 ms cover about 2.97 s; a name is recorded only when it differs from the
        // previous one, so a frame held over several ticks counts once, while a frame shorter than
        // a tick would be missed and a restart from frame 1 would add extra entries, either of
        // which fails the equality.
        for (int tick = 0; tick < 90; tick++) {
            // Robolectric's shadow reports the resource id the current drawable was created from,
            // turned here into the entry name compared with the list.
            String name = splash.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId());
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(name)) {
                shown.add(name);
            }
            ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        }
        assertEquals(frames, shown);
    }

    @Test
    public void missingPermissionsFirstRevealThePanelThenAreRequested() {
        SplashActivity splash = start();
        ((CheckBox) splash.findViewById(R.id.cb_agr)).setChecked(true);
        splash.findViewById(R.id.btn_launch).performClick();
        // With permissions missing, the first press only reveals the permission panel and the skip
        // button and relabels launch to btn_continue; no request has been made yet.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.permission_layout).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(splash.getString(R.string.btn_continue), ((Button) splash.findViewById(R.id.btn_launch)).getText());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // The second press issues the runtime request; checking for READ_CONTACTS alone leaves the
        // rest of the requested set free to change.
        splash.findViewById(R.id.btn_launch).performClick();
        assertTrue(java.util.Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void refusedConsentWithoutProOpensTheProPageInsteadOfHome() throws Exception {
        SplashActivity splash = start();
        // Calls the consent callback directly with NO_CONSENT instead of going through the dialog.
        splash.onButtonAction(GDPRConsent.NO_CONSENT);
        HomeScreenJobTest.run(3);
        Intent market = shadowOf(splash).getNextStartedActivity();
        // Exactly one activity is started, the market page for the pro package; no home intent
        // follows and the splash stays open.
        assertEquals("market://details?id=com.welrovan.smart.android.pro", market.getDataString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
