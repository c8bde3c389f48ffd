/*
 * Drives the theme store screens under Robolectric against a ThemeServer started once for the
 * class, whose base URL reaches the app through the smart.theme.url system property. Each test
 * begins from reset process state: HomeScreenJobTest's reset, a cleared ThemesDatabase singleton
 * and a zeroed RequestServiceImpl._lastTimeLoaded. The static helpers names, item and await are
 * shared with other test classes. names and item walk the RecyclerView one position at a time.
 * await pumps the main looper while background network and database work finishes, so every result
 * that arrives asynchronously must be checked inside await.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.android.beta.theme.BrowserActivity;
import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.SearchThemeActivity;
import com.welrovan.smart.android.beta.theme.ThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.theme.api.db.ThemesDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.ThemeServer;

/**
 * The theme store against the theme-server stand-in: the catalogue by tab and category, a theme's
 * detail, theme search and the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ThemeStoreJobTest {

    /**
     * Shared by every test of the class; started before the first test and stopped after the last.
     */
    private static ThemeServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ThemeServer();
        // start returns the server's base URL; the store is pointed at it through this property,
        // so it must be set before any activity is built.
        System.setProperty("smart.theme.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Points the property away from the stopped server so a later test class cannot reach it.
        System.setProperty("smart.theme.url", "http://127.0.0.1:9");
    }

    @Before
    public void newProcess() {
        // Reuses HomeScreenJobTest's per-test reset of app state, then clears the theme state on
        // top of it.
        new HomeScreenJobTest().newProcess();
        // Nulls the database singleton through reflection so no instance is carried over from the
        // previous test.
        ReflectionHelpers.setStaticField(ThemesDatabase.class, "sInstance", null);
        RequestServiceImpl._lastTimeLoaded = 0;
    }

    @Test
    public void storeListsTheServedThemesByTabAndCategory() throws Exception {
        // Installs a pack before the store opens, so the Installed tab later has an entry besides
        // Default Theme, giving the two rows awaited there.
        installThemePack("com.example.theme.midnight");
        Activity store = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        // Waits for the catalogue to arrive; a single row is not taken as loaded.
        await(() -> names(store).size() > 1);

        // Compared as sets, so only which nine themes appear is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Ocean Blue", "Green Forest", "Blue Lake", "Midnight", "Neon Night",
                "Deep Space", "Golden Goal", "Pink Kitty", "Bunny Hop")), new HashSet<>(names(store)));
        ((RecyclerView) store.findViewById(R.id.recyclerView)).scrollToPosition(0);
        // Scrolls back to the top and lets layout settle so views at the top of the list, such as
        // hr_list, are bound before their visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, store.findViewById(R.id.hr_list).getVisibility());
        store.findViewById(R.id.tab_new).performClick();
        // Waiting on the exact count of three avoids reading the list while the tab is still
        // refreshing.
        await(() -> names(store).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Ocean Blue", "Midnight", "Pink Kitty")), new HashSet<>(names(store)));
        store.findViewById(R.id.tab_installed).performClick();
        await(() -> names(store).contains("Default Theme") && names(store).size() == 2);
        // Default Theme is the applied one, so its applied mark must be visible.
        assertEquals(View.VISIBLE, item(store, "Default Theme").findViewById(R.id.im_theme_applied).getVisibility());

        // Offline, the store shows the catalogue it has.
        shadowOf(store.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Reset again before the second launch, as newProcess does; with no active network the new
        // screen must still list all nine themes fetched earlier.
        RequestServiceImpl._lastTimeLoaded = 0;
        Activity offline = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        await(() -> names(offline).size() == 9);
    }

    @Test
    public void themeDetailShowsRelatedThemesAndDownloadOpensTheStorePage() throws Exception {
        Activity store = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        await(() -> names(store).size() > 1);
        item(store, "Ocean Blue").performClick();
        // Clicking a row starts the detail screen for a result. Robolectric only records that
        // intent, so the test resolves its class and builds the activity itself.
        Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Activity detail = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                open.resolveActivity(store.getPackageManager()).getClassName()), open).setup().get();
        // The detail screen lists related themes in its own recyclerView; Green Forest must be
        // among Ocean Blue's.
        await(() -> names(detail).contains("Green Forest"));

        ((RecyclerView) detail.findViewById(R.id.recyclerView)).scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.item_btn).performClick();
        assertEquals("market://details?id=com.example.theme.ocean", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void themeSearchFindsByTagColourAndMisspeltNameAndEmptyQueryShowsTheTags() throws Exception {
        // The store is opened and its catalogue awaited first, so the search screen has themes and
        // tags to work with.
        Activity store = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        await(() -> names(store).size() > 1);
        Activity search = Robolectric.buildActivity(SearchThemeActivity.class).setup().get();
        ViewGroup tags = search.findViewById(R.id.flow_tag_layout);
        // Tags arrive asynchronously; the flow layout stays empty until they do.
        await(() -> tags.getChildCount() > 0);

        // Clicks the tag labelled DARK; every child of the flow layout is cast to TextView.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("DARK")) {
                tags.getChildAt(i).performClick();
            }
        }
        await(() -> new HashSet<>(names(search)).equals(new HashSet<>(Arrays.asList("Midnight", "Neon Night", "Deep Space"))));

        // Colour chips are told apart by their filter colour, read by reflection from the filter's
        // mColor field; the blue one is clicked.
        ViewGroup colours = search.findViewById(R.id.colorLayout);
        for (int i = 0; i < colours.getChildCount(); i++) {
            Object filter = ((android.widget.ImageView) colours.getChildAt(i)).getColorFilter();
            if ((int) ReflectionHelpers.getField(filter, "mColor") == android.graphics.Color.BLUE) {
                colours.getChildAt(i).performClick();
            }
        }
        // The result is the three blue themes, not only Deep Space, so choosing a colour replaces
        // the DARK result rather than narrowing it.
        await(() -> new HashSet<>(names(search)).equals(new HashSet<>(Arrays.asList("Ocean Blue", "Blue Lake", "Deep Space"))));

        AutoCompleteTextView query = search.findViewById(R.id.et_search_theme);
        // The misspelt query must still give Ocean Blue as the first suggestion.
        query.setText("ocen blu");
        await(() -> query.getAdapter().getCount() > 0);
        assertEquals("Ocean Blue", query.getAdapter().getItem(0).toString());

        // With the query emptied, pressing ib_filter must show the empty_state view.
        query.setText("");
        search.findViewById(R.id.ib_filter).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void browserOpensThePageInApp() {
        // No server is needed: the WebView shadow records the URL the screen asks it to load.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_URL, "https://news.example/story").putExtra(BrowserActivity.EXTRA_TITLE, "Story");
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        WebView web = browser.findViewById(R.id.newswebview);
        assertEquals("https://news.example/story", shadowOf(web).getLastLoadedUrl());
    }

    /** The row of the store's list showing the theme of that name. */
    static View item(Activity activity, String name) {
        // Scrolls each position into view and idles the looper so its holder is bound before
        // tv_theme_name is read. The first match is returned; a missing name fails the test.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            // A position may have no bound holder or no tv_theme_name view; such positions are
            // skipped.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView label = holder == null ? null : holder.itemView.findViewById(R.id.tv_theme_name);
            if (label != null && label.getText().toString().equals(name)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("No theme " + name);
    }

    /** The names of the themes the list shows, scrolled from its top to its end. */
    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A list with no adapter yet counts as empty, so await can poll before the data arrives.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            list.scrollToPosition(position);
            // Idling after each scroll binds the row, since only laid-out rows have holders.
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.tv_theme_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The host's part: an installed theme pack, which answers the apply-theme action. */
    static void installThemePack(String pkg) {
        // Registers the package, then an Apply activity answering the apply-theme action in the
        // default category, so an intent query for that action resolves to the pack.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName apply = new ComponentName(pkg, pkg + ".Apply");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(apply);
        IntentFilter filter = new IntentFilter("com.welrovan.smart.android.intent.action.APPLY_THEME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(apply, filter);
    }

    /** Runs the main looper while the network and database threads work, until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times. Each pass sleeps 50 ms of real time for background threads, then
        // advances the main looper by 100 ms and runs what is due: about 10 s of sleep in all. The
        // last check fails with "timed out" if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
