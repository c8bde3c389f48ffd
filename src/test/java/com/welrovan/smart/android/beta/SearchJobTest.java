/*
 * Opens the launcher's search pane through its home bar and reads the results back from the rows
 * of search_list_view. open waits on the loader spinner, because the providers load on background
 * threads. type sets the box's text and steps the loopers for a second. rows and row both go
 * through label, so section titles and a hidden permission prompt are not counted. The last test
 * calls the fuzzy matcher and the normaliser directly, without the launcher.
 */
package com.welrovan.smart.android.beta;

import static com.welrovan.smart.android.beta.HomeScreenJobTest.installApps;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.run;
import static com.welrovan.smart.android.beta.HomeScreenJobTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.launcher3.R;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home search bar opens the search pane, where typing lists the matching apps, a call row
 * for a number, settings shortcuts and web rows, each of which starts its intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SearchJobTest {

    @Before
    public void newProcess() {
        new HomeScreenJobTest().newProcess();
    }

    @Test
    public void typingInTheSearchPaneListsAppsNumbersSettingsAndWebRows() throws Exception {
        // Set in the shadow package manager before home starts; the call row below is checked with
        // telephony present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        installApps("Mail", "Camera");
        Launcher launcher = startHome();
        open(launcher);
        assertTrue(launcher.isSearchViewVisible());
        EditText input = launcher.findViewById(R.id.edit_search_input);

        type(input, "cam");
        assertTrue(rows(launcher).contains("Camera"));
        assertFalse(rows(launcher).contains("Mail"));
        row(launcher, "Camera").performClick();
        // Each getNextStartedActivity call takes one intent off the queue, so each check sees only
        // the row just clicked.
        assertEquals("com.example.camera", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        type(input, "555 1234");
        assertTrue(rows(launcher).contains("Call 555 1234"));
        row(launcher, "Call 555 1234").performClick();
        Intent dial = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The space in the number is percent-encoded in the tel URI.
        assertEquals("tel:555%201234", dial.getDataString());

        type(input, "wifi");
        assertTrue(rows(launcher).contains("Wi-Fi and network"));

        type(input, "cats & dogs");
        row(launcher, "Search Google for cats & dogs").performClick();
        // The query is encoded with %20 for each space and %26 for the ampersand, so it stays a
        // single parameter.
        assertEquals("https://encrypted.google.com/search?q=cats%20%26%20dogs",
                shadowOf(launcher).getNextStartedActivity().getDataString());

        // Without the contacts permission only its prompt stays for an empty query.
        type(input, "");
        // label names the prompt by its section title, so the list holds only that caption.
        assertEquals(List.of(launcher.getString(R.string.search_permission_caption)), rows(launcher));

        launcher.onBackPressed();
        assertFalse(launcher.isSearchViewVisible());
        // Opened again with the keyboard workaround on (the default), the box still takes text.
        open(launcher);
        type(input, "cam");
        // Masked to the class bits, so flags such as no-suggestions do not affect the check.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, input.getInputType() & android.text.InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void contactsRefusedOnceAreAskedForThroughTheAppSettingsNextTime() throws Exception {
        Launcher launcher = startHome();
        launcher.findViewById(R.id.search_bar).performClick();
        run(1);
        launcher.findViewById(R.id.btn_search_allow).performClick();
        // The permission request is recorded as an activity started for a result with code 901;
        // answering that code with DENIED is the refusal.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(901, shadowOf(launcher).getNextStartedActivityForResult().requestCode);
        launcher.onRequestPermissionsResult(901, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        launcher.finish();
        // newProcess clears only the singletons; the test's application and its stored data
        // remain, so the second start sees the earlier refusal and the allow button shows a
        // dialog.
        newProcess();
        launcher = startHome();
        launcher.findViewById(R.id.search_bar).performClick();
        run(1);
        launcher.findViewById(R.id.btn_search_allow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(1);
        ShadowActivity.IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
        // The positive button sends the user to the app's details page instead of asking again.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(12, settings.requestCode);
    }

    @Test
    public void fuzzyMatchIgnoresCaseAndAccentsKeepsOrderAndRanksWordStartsFirst() {
        // The query is normalised the same way as the names it is matched against, so case and
        // accents do not count; matching works on code points.
        FuzzyScore query = new FuzzyScore(StringNormalizer.normalizeWithResult("cafe", false).codePoints);
        FuzzyScore.MatchInfo accented = query.match("Le Café");
        assertTrue(accented.match);
        // One matched sequence means "cafe" matched as one unbroken run inside the normalised
        // name.
        assertEquals(1, accented.getMatchedSequences().size());
        // "face" has the same letters but not in the query's order.
        assertFalse(query.match("face").match);
        assertTrue(query.match("Cafe").score > query.match("Decaf coffee").score);
        StringNormalizer.Result name = StringNormalizer.normalizeWithResult("Le Café", false);
        // mapPosition maps positions in the normalised name back to the original; 3 and 7 bound
        // the word after "Le ", giving "Café".
        assertEquals("Café", "Le Café".substring(name.mapPosition(3), name.mapPosition(7)));
    }

    /** Opens the search pane from the home search bar and waits for its providers. */
    static void open(Launcher launcher) throws Exception {
        launcher.findViewById(R.id.search_bar).performClick();
        // The providers load again on background threads; the spinner shows until they are done.
        View loading = launcher.findViewById(R.id.loaderBar);
        // At most 200 rounds: round 0 always runs, later ones only while the spinner shows. Each
        // round sleeps 50 ms of real time for the background threads and runs 100 ms of main
        // looper. A spinner that never hides ends the wait after about 10 s without a failure.
        for (int i = 0; i < 200 && (i == 0 || loading.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Types the text into the search box and waits for the results. */
    static void type(EditText input, String text) throws Exception {
        // setText fires the box's text watchers; run(1) gives the query a second to fill the list.
        input.setText(text);
        run(1);
    }

    /** The texts of the rows the search list shows, without the sections' titles. */
    static List<String> rows(Launcher launcher) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = launcher.findViewById(R.id.search_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = label(list.getChildAt(i));
            // Rows for which label returns null are left out: titles, hidden prompts and rows
            // without tv_title.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** A result's caption, an app's label, or the permission prompt's caption. */
    private static TextView label(View row) {
        View prompt = row.findViewById(R.id.permission);
        if (prompt != null) {
            // A row holding the prompt view counts only while the prompt is visible, and it is
            // named by its section title.
            return prompt.getVisibility() == View.VISIBLE ? row.findViewById(R.id.section_title) : null;
        }
        if (row.getId() == R.id.section_title) {
            return null;
        }
        // A plain text row names itself; other rows use their tv_title child, which may be null.
        return row instanceof TextView ? (TextView) row : row.findViewById(R.id.tv_title);
    }

    private static View row(Launcher launcher, String text) {
        ViewGroup list = launcher.findViewById(R.id.search_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = label(list.getChildAt(i));
            // The first child with exactly that text is returned; the failure message lists every
            // row found.
            if (label != null && label.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text + " in " + rows(launcher));
    }
}
