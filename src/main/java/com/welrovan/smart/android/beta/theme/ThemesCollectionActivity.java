/*
 * Store screen whose onCreate only chooses the light or dark style; a subclass must call init
 * before any list or tab exists, since the views and adapters are made there. init wires three tab
 * views to showTab, starts the catalogue sync and, when it returns, fills in the categories and
 * shows the current tab again. showTab sets mode first and then loads that tab's themes in the
 * background, dropping a result whose tab is no longer selected or whose activity is closing.
 * contentLoaded and onLoadCompleted are hooks for subclasses.
 */
package com.welrovan.smart.android.beta.theme;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.beta.theme.adapter.AllThemesAdapter;
import com.welrovan.smart.android.beta.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.beta.theme.adapter.MineThemeAdapter;
import com.welrovan.smart.android.beta.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.beta.theme.api.RequestService;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.CatItem;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the theme store: the catalogue in three tabs (all themes under the search bar and the
 * categories, new themes, installed themes) in a two-column grid. onCreate only picks the light or dark look; the store is built
 * and the catalogue synced when a subclass calls {@link #init(Bundle)}, so a subclass can first
 * ask for permissions. {@link #contentLoaded()} runs each time a tab's list is shown and
 * {@link #onLoadCompleted(boolean)} once the sync has finished.
 */
public class ThemesCollectionActivity extends FragmentActivity {

    /**
     * Dark look of the store and of the detail screens opened from it.
     */
    public static boolean isDark = false;

    // Tabs are RequestService.loadTheme modes: 0 all, 2 new, any other value installed.
    private static final int MODE_ALL = 0;
    /**
     * loadTheme mode of the new-themes tab.
     */
    private static final int MODE_NEW = 2;
    /**
     * Any value other than 0 and 2 means installed; showTab handles this one locally and never
     * passes it to loadTheme.
     */
    private static final int MODE_INSTALLED = 3;

    private RecyclerView recyclerView;
    /**
     * Loading view, shown until the first contentLoaded.
     */
    private View loadingParent;
    private View[] tabs;
    private AllThemesAdapter allAdapter;
    private ThemesAdapter themesAdapter;
    private MineThemeAdapter mineAdapter;
    /**
     * Tab chosen last; the sync result and the loadTheme callbacks compare against it.
     */
    private int mode = MODE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved choice wins; without one the store follows the system night mode.
        int uiMode = getResources().getConfiguration().uiMode;
        // Masks out the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED counts as light.
        boolean night = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        isDark = getApplicationContext().getSharedPreferences("_theme", MODE_PRIVATE).getBoolean("dark", night);
        // Set here, before init calls setContentView, so the inflated layout uses the chosen
        // style.
        setTheme(isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);
    }

    /**
     * Builds the store, opens the detail screen of a theme passed in the THEME extra, and syncs
     * the catalogue. The list shows once the sync has finished.
     */
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_themes);
        loadingParent = findViewById(R.id.loading_parent);
        recyclerView = findViewById(R.id.recyclerView);

        allAdapter = new AllThemesAdapter(this);
        themesAdapter = new ThemesAdapter(this);
        mineAdapter = new MineThemeAdapter(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Themes take one column each; the empty row spans both.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Asks whichever adapter is shown now, so the lookup follows tab switches without
                // being replaced.
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                // Only TYPE_ITEM rows take one column; every other view type spans both.
                if (adapter != null && adapter.getItemViewType(position) == BaseThemeAdapter.TYPE_ITEM) {
                    return 1;
                }
                return 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The order matches markTab's indices: 0 all, 1 new, 2 installed.
        tabs = new View[]{findViewById(R.id.tab_all), findViewById(R.id.tab_new), findViewById(R.id.tab_installed)};
        tabs[0].setOnClickListener(v -> showTab(MODE_ALL));
        tabs[1].setOnClickListener(v -> showTab(MODE_NEW));
        tabs[2].setOnClickListener(v -> showTab(MODE_INSTALLED));
        // Highlights the all tab before any list has loaded.
        markTab();

        ThemeUtils.get().update(getApplicationContext());

        // A theme from a notification opens its detail screen over the store.
        if (getIntent().hasExtra("THEME")) {
            startActivityForResult(BaseThemeDetailActivity.getLaunchIntent(this)
                    .putExtra("THEME", getIntent().getStringExtra("THEME")), 36);
        }

        RequestServiceImpl.get().loadThemes(getApplicationContext(), new RequestService.IThemeSyncListener() {
            @Override
            public void onError(String error, List<ThemeEntity> fallback) {
                // The sync can outlive the activity, and a closed activity must not touch its
                // views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Without a catalogue only the installed themes can be shown.
                showTab(MODE_INSTALLED);
                onLoadCompleted(false);
            }

            @Override
            public void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Categories are set before showTab, so the all tab draws them with its first
                // list.
                allAdapter.setCategories(cat);
                // Shows whichever tab is selected now, which differs from the first one if the
                // user switched tabs during the sync.
                showTab(mode);
                onLoadCompleted(true);
            }
        });
    }

    private void showTab(int newMode) {
        mode = newMode;
        markTab();
        // Installed themes need no request, so that list shows at once.
        if (mode == MODE_INSTALLED) {
            recyclerView.setAdapter(mineAdapter);
            mineAdapter.updatePackages();
            contentLoaded();
            return;
        }
        // Runs in the background, so mode may have changed by the time the callback runs.
        RequestServiceImpl.get().loadTheme(getApplicationContext(), mode, themes -> {
            // A tab chosen while this one loaded wins.
            if (mode != newMode || isFinishing() || isDestroyed()) {
                return;
            }
            // The all and new tabs use different adapters; the loaded themes are added to the one
            // for this tab.
            final BaseThemeAdapter adapter = mode == MODE_ALL ? allAdapter : themesAdapter;
            adapter.addItems(themes);
            recyclerView.setAdapter(adapter);
            adapter.updatePackages();
            contentLoaded();
        });
    }

    private void markTab() {
        // MODE_ALL maps to 0, MODE_NEW to 1, and anything else to 2.
        int selected = mode == MODE_ALL ? 0 : mode == MODE_NEW ? 1 : 2;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == selected);
            // Unselected tabs are drawn at half opacity.
            tabs[i].setAlpha(i == selected ? 1f : 0.5f);
        }
    }

    /**
     * Runs each time a tab's list is shown: hides the loading view.
     */
    protected void contentLoaded() {
        // Runs again on every tab switch; hiding a view that is already hidden does nothing.
        loadingParent.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the catalogue sync has finished; loadFlag is false when it failed and only the
     * installed themes are shown.
     */
    protected void onLoadCompleted(boolean loadFlag) {
    }
}
