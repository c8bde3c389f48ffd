/*
 * Lists every launchable activity of the current user in a four-column grid, each with a checkbox.
 * Each checkbox change is written straight to CMMAppFilter: as a hidden app, or as an app excluded
 * from search when the fragment is built with exclude set. onCreateView reads that flag and sets
 * the title and menu, then calls query. query builds the AppInfo entries, removes duplicates,
 * sorts them and hands them to the adapter. The view holders read the static exclude flag and add
 * row-clicked apps to the static hidden list, which the Hide button turns into the isHiddenChanged
 * flag.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.androidx.CMMAppFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HideAppsFragment extends BaseSettingFragment {
    /**
     * Shared by all instances. It is cleared whenever the adapter gets a new app list and is
     * filled only by row clicks in toggleAppVisibility, not by taps on the checkbox itself.
     */
    public static final List<AppInfo> hidden = new ArrayList<>();
    public static boolean isHiddenChanged;
    /**
     * Static so the static nested view holders can read it; each onCreateView overwrites it, so
     * the most recently created instance decides the mode for every holder.
     */
    private static boolean exclude;
    private LeanHideAppsAdapter adapter;

    View progressBar;
    RecyclerView recyclerView;

    /**
     * Stores the mode in the arguments bundle so onCreateView can read it back, including after
     * the fragment is recreated.
     */
    public static HideAppsFragment getInstance(boolean isExclude) {
        HideAppsFragment fragment = new HideAppsFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("exclude", isExclude);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so in exclude mode the menu ends
        // up empty.
        menu.clear();
        if (!exclude)
            inflater.inflate(R.menu.menu_lock, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lock) {
            // Swaps this fragment for the lock settings screen in the same container; the
            // back-stack entry lets back navigation bring this list back.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_settings, new LockHiddenFragment(), "tag_hiddenlock")
                    .remove(this)
                    .addToBackStack("tag_hideapps")
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hide_apps, container, false);

        progressBar = view.findViewById(R.id.progress_circular);

        recyclerView = view.findViewById(R.id.app_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new LeanHideAppsAdapter();
        recyclerView.setAdapter(adapter);

        // Read before the menu is invalidated and before query hands rows to the adapter, so both
        // the menu and the checkbox states follow the requested mode.
        exclude = getArguments().getBoolean("exclude");
        getActivity().invalidateOptionsMenu();
        getActivity().setTitle(exclude ? R.string.search_title_excludeapps : R.string.setting_title_hideapps);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True when at least one app was added through a row click; the hide states
                // themselves were already saved by onCheckedChanged as each box changed.
                isHiddenChanged = hidden.size() > 0;
                getActivity().onBackPressed();
            }
        });

        query();
        return view;
    }

    /**
     * Runs on the calling thread, so the progress indicator is shown and hidden within this one
     * call.
     */
    private void query() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        // Returns with the spinner still visible and the grid hidden if the fragment has no
        // activity.
        if (activity == null) return;
        List<AppInfo> data = new ArrayList<>();
        List<ComponentName> added = new ArrayList<>();

        final UserHandle user = android.os.Process.myUserHandle();
        final IconCache iconCache = LauncherAppState.getInstance(activity).getIconCache();
        // A null package asks for the activities of every package for this user.
        final List<LauncherActivityInfo> activities = LauncherAppsCompat.getInstance(activity).getActivityList(null, user);
        for (LauncherActivityInfo info : activities) {
            // Keeps only the first entry per ComponentName, so a component reported twice yields
            // one row.
            if (!added.contains(info.getComponentName())) {
                added.add(info.getComponentName());
                AppInfo appInfo = new AppInfo(activity, info, user);
                iconCache.getTitleAndIcon(appInfo, false);
                data.add(appInfo);
            }
        }
        // Orders by title, trimmed and lower-cased, with a null title treated as empty so it sorts
        // first; for example "  zoom" and "Alarm" compare as "zoom" and "alarm", putting Alarm
        // first.
        Collections.sort(data, (lhs, rhs) -> {
            String a = lhs.title == null ? "" : ((String) lhs.title).trim().toLowerCase();
            String b = rhs.title == null ? "" : ((String) rhs.title).trim().toLowerCase();
            return a.compareTo(b);
        });
        adapter.setApps(data);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    static class LeanHideAppsAdapter extends RecyclerView.Adapter<LeanHideAppsAdapter.HideAppsViewHolder> {
        private List<AppInfo> apps;

        @Override
        public HideAppsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hide_appitem2, viewGroup, false);
            return new HideAppsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HideAppsViewHolder hideAppsViewHolder, int i) {
            hideAppsViewHolder.setAppInfo(apps.get(i));
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        /**
         * Replacing the list also empties hidden, so it only ever refers to rows of the current
         * list.
         */
        public void setApps(List<AppInfo> apps) {
            this.apps = apps;
            hidden.clear();
            notifyDataSetChanged();
        }

        static class HideAppsViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            AppInfo appInfo;
            private ImageView apkIcon;
            private TextView apkName;
            private CheckBox checker;

            public HideAppsViewHolder(View rowView) {
                super(rowView);

                apkIcon = rowView.findViewById(R.id.IVappIcon);
                apkName = rowView.findViewById(R.id.TVappName);
                checker = rowView.findViewById(R.id.CBappSelect);
                checker.setOnCheckedChangeListener(this);
                rowView.setOnClickListener(v -> toggleAppVisibility());
            }

            public void setAppInfo(AppInfo appInfo) {
                this.appInfo = appInfo;

                // Entries still carrying a low-resolution icon are reloaded through the icon cache
                // before display.
                if (appInfo.usingLowResIcon) {
                    final LauncherAppState launcherApp = LauncherAppState.getInstance(itemView.getContext());
                    IconCache iconCache = launcherApp.getIconCache();
                    iconCache.getTitleAndIcon(appInfo, false);
                }

                apkIcon.setImageBitmap(appInfo.iconBitmap);
                apkName.setText(appInfo.title);

                // The listener is detached while the stored state is applied, so binding a
                // recycled row does not write that state back to CMMAppFilter.
                checker.setOnCheckedChangeListener(null);
                checker.setChecked(exclude ?
                        CMMAppFilter.isExcludedSearch(itemView.getContext(), new ComponentKey(appInfo.componentName, appInfo.user)) :
                        CMMAppFilter.isHiddenAppNoTheme(itemView.getContext(), new ComponentKey(appInfo.componentName, appInfo.user)));
                checker.setOnCheckedChangeListener(this);
            }

            /**
             * Reads the box before flipping it: an unchecked app is added to hidden, a checked app
             * is removed if present. For example, clicking an unchecked row adds it and then
             * checks the box, which fires onCheckedChanged with true and saves the hide.
             */
            private void toggleAppVisibility() {
                boolean isChecked = checker.isChecked();
                if (hidden.contains(appInfo) && isChecked) {
                    hidden.remove(appInfo);
                } else if (!isChecked) {
                    hidden.add(appInfo);
                }
                checker.setChecked(!isChecked);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (exclude) {
                    CMMAppFilter.hideComponentSearch(itemView.getContext(), new ComponentKey(appInfo.componentName, appInfo.user), isChecked);
                } else {
                    CMMAppFilter.hideComponent(itemView.getContext(), new ComponentKey(appInfo.componentName, appInfo.user), isChecked);
                }
            }
        }
    }
}
