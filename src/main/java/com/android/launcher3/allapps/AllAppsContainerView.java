/*
 * Fills the app drawer. The drawer's list holds the installed apps sorted by title, with a row of
 * predicted apps before them when the setting is on. setApps, setPredictedApps and
 * updateDrawerStyle each rebuild the list through updateAdapterItems. The list then goes to either
 * the RecyclerView's adapter or the AppsPagedView, whichever the stored drawer style shows, and
 * the other view is emptied. The RecyclerView and pager views must be found in onFinishInflate
 * before any of those calls.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.launcher3.AppInfo;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.allapps.pager.AppsPagedView;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.ComponentKeyMapper;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.qsb.AllAppsFakeQsbLayout;
import com.welrovan.smart.androidx.utils.LeanSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app drawer: its search bar on top and the installed apps below, sorted by title. The
 * predicted apps come first, at most one row of them, when the user keeps predictions on. The
 * drawer is one list (AllAppsRecyclerView) or pages side by side (AppsPagedView), as the drawer
 * style says.
 */
public class AllAppsContainerView extends FrameLayout {

    private final Launcher mLauncher;
    private final AllAppsGridAdapter mAdapter;
    /**
     * Kept sorted by title. setApps is the only place it is refilled.
     */
    private final List<AppInfo> mApps = new ArrayList<>();
    /**
     * Holds the caller's list as given. It is read again on every rebuild.
     */
    private List<ComponentKeyMapper<AppInfo>> mPredictions = new ArrayList<>();
    private AllAppsRecyclerView mAppsRecyclerView;
    private AppsPagedView mAppsPagedView;
    /**
     * Set only by updateDrawerStyle. It chooses which view receives the items.
     */
    private boolean mPaged;
    private int mTextColor;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
        mAdapter = new AllAppsGridAdapter(mLauncher);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppsRecyclerView = findViewById(R.id.apps_list_view);
        mAppsRecyclerView.setAdapter(mAdapter);
        mAppsPagedView = findViewById(R.id.apps_pager_view);
        final AllAppsFakeQsbLayout searchBar = findViewById(R.id.search_container_all_apps);
        // The drawer's search bar is tied to the RecyclerView even when the paged style shows.
        searchBar.initialize(mAppsRecyclerView);
        // This must follow the findViewById calls, because updateDrawerStyle uses both views.
        updateDrawerStyle();
    }

    /**
     * The installed apps, in any order.
     */
    public void setApps(List<AppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        final Collator collator = Collator.getInstance();
        // Collator orders titles by the rules of the current locale, not by raw char codes.
        // String.valueOf turns a null title into the text "null", so it sorts as that word.
        Collections.sort(mApps, (a, b) -> collator.compare(String.valueOf(a.title), String.valueOf(b.title)));
        updateAdapterItems();
    }

    /**
     * The apps to offer first, looked up among the installed apps.
     */
    public void setPredictedApps(List<ComponentKeyMapper<AppInfo>> predictions) {
        mPredictions = predictions;
        updateAdapterItems();
    }

    /**
     * Lays the drawer out in the stored style again.
     */
    public void updateDrawerStyle() {
        final DeviceProfile grid = mLauncher.getDeviceProfile();
        // The choice between paged and list style is read from settings each time this runs. Text
        // and background colors are picked to match it.
        final boolean paged = LeanSettings.isDrawerHorizontal(getContext());
        final ThemeSettings theme = ThemeSettings.get();
        mPaged = paged;
        mTextColor = paged ? theme.getPagerAppTextColor() : theme.getDrawerAppTextColor();
        // A new grid layout manager is set even in paged style, so the column count follows the
        // current device profile.
        mAppsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), grid.inv.numAllAppsColumns));
        mAppsRecyclerView.setVisibility(paged ? View.GONE : View.VISIBLE);
        mAppsPagedView.setVisibility(paged ? View.VISIBLE : View.GONE);
        mAdapter.setTextColor(mTextColor);
        setBackgroundColor(paged ? theme.getPagerAppBgColor() : theme.getDrawerAppBgColor());
        updateAdapterItems();
    }

    private void updateAdapterItems() {
        final List<AppInfo> items = new ArrayList<>();
        if (AppSettings.get(getContext()).showPredictionApps()) {
            final Map<ComponentKey, AppInfo> appsByKey = new HashMap<>();
            for (AppInfo app : mApps) {
                // The key pairs the component with the user, so the same app installed for two
                // users stays two entries.
                appsByKey.put(new ComponentKey(app.componentName, app.user), app);
            }
            final int columns = mLauncher.getDeviceProfile().inv.numAllAppsColumns;
            for (ComponentKeyMapper<AppInfo> prediction : mPredictions) {
                final AppInfo app = prediction.getItem(appsByKey);
                // Predictions missing from the installed apps are skipped, and at most one row is
                // kept. For example, with 5 columns and 7 matches, only the first 5 matches are
                // used.
                if (app != null && items.size() < columns) {
                    items.add(app);
                }
            }
        }
        // Predicted apps stay in mApps too, so each one shows twice: once in the top row and once
        // at its sorted place.
        items.addAll(mApps);
        if (mPaged) {
            final DeviceProfile grid = mLauncher.getDeviceProfile();
            // The paged view gets the rows and columns per page and the text color, and the
            // adapter is emptied, so only one view ever holds the apps.
            mAppsPagedView.setApps(items, grid.inv.numAllAppsRows, grid.inv.numAllAppsColumns, mTextColor);
            mAdapter.setApps(new ArrayList<>());
        } else {
            mAdapter.setApps(items);
            mAppsPagedView.removeAllViews();
        }
    }
}
