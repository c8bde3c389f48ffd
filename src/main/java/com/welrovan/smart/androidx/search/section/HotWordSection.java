/*
 * Shows a fixed list of words without searching. getAlgorithm returns null, so the base search
 * path never runs. filter is overridden to show every word for an empty query and none for any
 * other query. onVisible and onHidden perform the same two changes for callers that track when the
 * pane opens. A tap opens the model's url with the encoded word appended.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.section.SectionParameters;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels.SearchModel;

import java.util.List;

/**
 * Popular search words, offered while the search pane shows and nothing is typed; a tap searches
 * the web for the word with the model's engine.
 */
public class HotWordSection extends BaseSearchSection<SearchModel> {

    public HotWordSection(Launcher launcher, String title, List<SearchModel> words, ClickListener clickListener) {
        super(launcher, title, words, SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_settings)
                .headerResourceId(R.layout.adapter_search_item_header).build(), clickListener);
    }

    /**
     * Every word is copied; an empty allList keeps the section hidden.
     */
    public void onVisible() {
        filteredList.clear();
        filteredList.addAll(allList);
        setVisible(!filteredList.isEmpty());
    }

    public void onHidden() {
        filteredList.clear();
        setVisible(false);
    }

    /**
     * The words show only while nothing is typed.
     */
    @Override
    public void filter(String query) {
        // This replaces the base filter entirely, so mQuery stays empty. As a result,
        // resetDataList never re-filters here, and new words appear only on the next filter or
        // onVisible call.
        if (query.isEmpty()) {
            onVisible();
        } else {
            onHidden();
        }
    }

    @Override
    public boolean canFilter() {
        return false;
    }

    @Override
    protected BaseAlgorithm<SearchModel> getAlgorithm(List<SearchModel> items) {
        // A null algorithm also makes resetDataList skip any search.
        return null;
    }

    @Override
    protected int getMax() {
        return -1;
    }

    @Override
    protected void launch(SearchModel model, View itemView) {
        // Uri.encode percent-encodes the word, so a space becomes %20 and an ampersand becomes
        // %26, keeping the word as one value. The url is used exactly as given, so it must end
        // where the word belongs.
        mLauncher.startActivitySafely(itemView, new Intent(Intent.ACTION_VIEW,
                Uri.parse(model.url + Uri.encode(model.query))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchModel model = filteredList.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.iv_preview)).setImageResource(model.icon);
        final TextView word = holder.itemView.findViewById(R.id.tv_title);
        word.setTextColor(ThemeSettings.get().getDrawerAppTextColor());
        word.setText(model.query);
        holder.itemView.setOnClickListener(v -> launch(model, v));
    }
}
