/*
 * The app section of the search pane. It searches app models with AppSearchAlgo, keeps every
 * result, and binds each one as a BubbleTextView that starts the app on tap. It also keeps its own
 * copy of the predicted apps, set through setPredictedApps. When filter receives an empty query,
 * the base class first clears and hides the section, and then the predicted apps are added and the
 * section is shown if there are any.
 */
package com.welrovan.smart.androidx.search.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.section.SectionParameters;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.search.algorithm.AppSearchAlgo;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels.AppBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps matching the query, as icons in a grid; a tap starts the app. Before
 * anything is typed it offers the predicted apps.
 */
public class AppsSearchSection extends BaseSearchSection<AppBaseModel> {

    /**
     * This is the section's own copy, so later changes to the caller's list do not affect it.
     */
    private final List<AppInfo> mPredictedApps = new ArrayList<>();

    public AppsSearchSection(Launcher launcher, String title, List<AppBaseModel> all, ClickListener clickListener) {
        super(launcher, title, all, SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_app)
                .headerResourceId(R.layout.adapter_search_item_header).build(), clickListener);
    }

    @Override
    protected BaseAlgorithm<AppBaseModel> getAlgorithm(List<AppBaseModel> items) {
        // The algorithm is built from the base constructor, and mLauncher is already assigned at
        // that point, so this call is valid there.
        return new AppSearchAlgo(mLauncher.getApplicationContext(), items);
    }

    @Override
    protected int getMax() {
        // -1 tells the base class to keep every result.
        return -1;
    }

    @Override
    protected void launch(AppBaseModel model, View itemView) {
        mLauncher.startActivitySafely(itemView, model.info.intent, model.info);
    }

    /**
     * The apps offered before anything is typed; true when they changed.
     */
    public boolean setPredictedApps(List<AppInfo> apps) {
        // List.equals compares elements in order, so the same apps in a new order count as a
        // change.
        if (mPredictedApps.equals(apps)) {
            return false;
        }
        mPredictedApps.clear();
        mPredictedApps.addAll(apps);
        return true;
    }

    /**
     * An empty query shows the predicted apps.
     */
    @Override
    public void filter(String query) {
        // For an empty query the base class clears filteredList and hides the section. For any
        // other query, results arrive later through the algorithm's callback. The query must not
        // be null, because isEmpty is called on it below.
        super.filter(query);
        if (query.isEmpty()) {
            for (AppInfo app : mPredictedApps) {
                filteredList.add(AppBaseModel.fromAppInfo(app));
            }
            // The section stays hidden when there are no predicted apps.
            setVisible(!filteredList.isEmpty());
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppBaseModel model = filteredList.get(position);
        final BubbleTextView icon = (BubbleTextView) holder.itemView;
        // The theme text color is set after the bind, so it overrides any color the bind applied.
        icon.applyFromApplicationInfo(model.info);
        icon.setTextColor(ThemeSettings.get().getDrawerAppTextColor());
        icon.setOnClickListener(v -> launch(model, v));
    }
}
