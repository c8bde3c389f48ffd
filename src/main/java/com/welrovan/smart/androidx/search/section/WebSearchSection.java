/*
 * Offers web actions for the typed query: visiting a site or searching a site for the query, one
 * row for each model from WebSearchAlgo. onBindItemViewHolder builds a caption from a string
 * resource and highlights either the site name or the query. launch combines the model's url with
 * the query into a VIEW intent. Models of any type other than URL_QUERY and SEARCH_QUERY get no
 * caption, icon or click listener.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.section.SectionParameters;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.WebSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.Collections;
import java.util.List;

public class WebSearchSection extends BaseSearchSection<SearchModels.SearchModel> {
    public WebSearchSection(Launcher launcher, String title,
                            List<SearchModels.SearchModel> allFilterList,
                            ClickListener clickListener) {
        super(launcher, title, allFilterList, SectionParameters.builder()
                        .itemResourceId(R.layout.adapter_search_item_settings)
                        .headerResourceId(R.layout.adapter_search_item_header)
                        .build()
                , clickListener);
    }

    @Override
    protected BaseAlgorithm<SearchModels.SearchModel> getAlgorithm(List<SearchModels.SearchModel> items) {
        return new WebSearchAlgo(mLauncher.getApplicationContext(), items);
    }

    @Override
    protected int getMax() {
        return -1;
    }


    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new SearchHolder(itemView);
    }

    @Override
    protected void launch(SearchModels.SearchModel model, View itemView) {
        try {
            // A search query is encoded so that &, # or ? stay part of it; a visited address is not.
            final String query = model.type == SearchModels.SearchModel.URL_QUERY ? model.query.trim() : Uri.encode(model.query.trim());
            Uri uri;
            boolean local = model.url.equals("cmm://");
            // A url ending in %s has the query substituted by String.format, and any other url has
            // it appended. Example: a url ending in "q=%s" and a url ending in "q=" both turn
            // query "a b" into "q=a%20b".
            if (local) uri = SharedValues.getCMMSearchUri(query);
            else if (model.url.endsWith("%s")) uri = Uri.parse(String.format(model.url, query));
            else uri = Uri.parse(model.url + query);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Exceptions, including a bad % sequence in the url or no app able to view the URI,
            // are ignored, so a failed tap does nothing.
            mLauncher.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBindItemViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        SearchHolder viewHolder = (SearchHolder) holder;
        final SearchModels.SearchModel model = filteredList.get(position);

        Context context = holder.itemView.getContext();
        // start and end are assigned in both known branches; the else returns first, so they are
        // never read unset.
        String sample = "";
        int start, end;
        // A URL query visits the site, a search query searches it for the query
        if (model.type == SearchModels.SearchModel.URL_QUERY) {
            sample = context.getString(R.string.ui_item_visit, model.getName());
            // The span covers the first occurrence of the site name in the visit caption.
            start = sample.indexOf(model.getName());
            end = start + model.getName().length();
        } else if (model.type == SearchModels.SearchModel.SEARCH_QUERY) {
            sample = context.getString(R.string.ui_item_search, model.getName(), model.query);
            // The query ends the caption, so the last match is the query even when the site name
            // contains it.
            start = sample.lastIndexOf(model.query);
            end = start + model.query.length();
        } else return;
        // Reached only for the two known types, so the icon and highlight always match a caption
        // built above.
        viewHolder.imIcon.setImageResource(model.icon);
        displayHighlighted(sample,
                Collections.singletonList(new Pair<>(start, end)), viewHolder.tvName);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launch(model, view);
            }
        });
    }

    static class SearchHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final ImageView imIcon;

        public SearchHolder(View itemView) {
            super(itemView);
            imIcon = itemView.findViewById(R.id.iv_preview);
            tvName = itemView.findViewById(R.id.tv_title);
            // Every row is drawn in white and its icon tinted white, whatever colours the model's
            // icon has.
            tvName.setTextColor(Color.WHITE);
            imIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
