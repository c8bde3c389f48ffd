/*
 * Lists the settings screens that match the search, each row showing an icon and a highlighted
 * name and opening its screen when tapped. SetttingsSearchAlgo filters the list passed to the
 * constructor. onBindItemViewHolder draws the matching models from filteredList, and launch builds
 * the intent from each model's settingName and packageName.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.search.section.SectionParameters;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.SetttingsSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.List;

public class SettingsSearchSection extends BaseSearchSection<SearchModels.SettingsModel> {
    public SettingsSearchSection(Launcher launcher, String title,
                                 List<SearchModels.SettingsModel> allFilterList, ClickListener clickListener) {
        super(launcher, title, allFilterList,
                SectionParameters.builder()
                        .itemResourceId(R.layout.adapter_search_item_settings)
                        .headerResourceId(R.layout.adapter_search_item_header).build()
                , clickListener);
    }

    @Override
    protected BaseAlgorithm<SearchModels.SettingsModel> getAlgorithm(List<SearchModels.SettingsModel> items) {
        return new SetttingsSearchAlgo(LauncherAppState.getInstanceNoCreate().getContext(), items);
    }

    @Override
    protected int getMax() {
        return -1;
    }


    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new SettingsHolder(itemView);
    }

    @Override
    protected void launch(SearchModels.SettingsModel model, View itemView) {
        try {
            // settingName is the intent action, and when packageName is non-empty it is also the
            // class name, so one field can name either an implicit action or an explicit activity.
            Intent intent = new Intent(model.settingName);
            if (!model.packageName.isEmpty()) {
                intent.setClassName(model.packageName, model.settingName);
            }
            // View.getClipBounds returns null when no clip bounds are set, and then the intent
            // carries no source bounds.
            intent.setSourceBounds(itemView.getClipBounds());
            // Any failure, such as no activity matching the intent, is dropped silently and the
            // tap does nothing.
            mLauncher.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBindItemViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        SettingsHolder viewHolder = (SettingsHolder) holder;
        final SearchModels.SettingsModel model = filteredList.get(position);
        displayHighlighted(model.normalizedName, model.getName(), viewHolder.tvName);
        // model.icon is a drawable resource id, set again on every bind because rows are recycled.
        viewHolder.imIcon.setImageResource(model.icon);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launch(model, view);
            }
        });
    }

    static class SettingsHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final ImageView imIcon;

        public SettingsHolder(View itemView) {
            super(itemView);
            imIcon = itemView.findViewById(R.id.iv_preview);
            tvName = itemView.findViewById(R.id.tv_title);
            // Unlike the phone and web sections, which draw in white, these rows take the drawer
            // text colour from the theme and tint the icon with it.
            int color = ThemeSettings.get().getDrawerAppTextColor();
            tvName.setTextColor(color);
            imIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
