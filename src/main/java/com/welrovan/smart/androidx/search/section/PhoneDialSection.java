/*
 * Turns a phone number found by the search into one result row that either opens the dialer or
 * opens a WhatsApp chat. PhoneSearchAlgo supplies the entries, and each entry's relevance picks
 * the action: a relevance of 20 gives the dial row and any other value gives the WhatsApp row.
 * onBindItemViewHolder draws the icon and a caption with the number highlighted, then hands taps
 * to launch. launch tests the same relevance value, so a row's look and its action always agree.
 */
package com.welrovan.smart.androidx.search.section;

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
import com.welrovan.smart.android.beta.backup.GameZopUtils;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.PhoneSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.List;

public class PhoneDialSection extends BaseSearchSection<SearchModels.PhoneModel> {

    public PhoneDialSection(Launcher launcher, String title, ClickListener clickListener) {
        super(launcher, title, new ArrayList<SearchModels.PhoneModel>(),
                SectionParameters.builder()
                        .itemResourceId(R.layout.adapter_search_item_settings)
                        .headerResourceId(R.layout.adapter_search_item_header).build()
                , clickListener);
    }


    @Override
    protected BaseAlgorithm<SearchModels.PhoneModel> getAlgorithm(List<SearchModels.PhoneModel> items) {
        // The items list is not passed on; the phone algorithm is built from the application
        // context alone.
        return new PhoneSearchAlgo(mLauncher.getApplicationContext());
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
    protected void launch(SearchModels.PhoneModel model, View itemView) {
        try {
            if (model.relevance == 20) {
                // Uri.encode escapes every character except letters, digits and a few marks, so
                // "+1 555" becomes "tel:%2B1%20555" and a # or a space cannot break the URI.
                final String uriPath = "tel:" + Uri.encode(model.phone);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriPath));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mLauncher.startActivity(intent);
            } else {
                final String url = "https://wa.me/" + GameZopUtils.optimiseWhatsappNumber(mLauncher, model.phone);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Pinning the package means only the WhatsApp app can take the link; if it is not
                // installed, startActivity throws ActivityNotFoundException, which the catch below
                // swallows.
                intent.setPackage("com.whatsapp");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mLauncher.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindItemViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        SearchHolder viewHolder = (SearchHolder) holder;
        final SearchModels.PhoneModel model = filteredList.get(position);
        if (model.relevance == 20) {
            viewHolder.imIcon.setImageResource(R.drawable.call);
            String postfix = mLauncher.getString(R.string.ui_item_phone);
            // The caption resource takes the number as its format argument, and the highlight span
            // is found by searching the finished caption for the number, so it covers the number's
            // first occurrence.
            String sample = String.format(postfix, model.phone);
            int start = sample.indexOf(model.phone);
            int end = start + model.phone.length();
            ArrayList<Pair<Integer, Integer>> positions = new ArrayList<>();
            positions.add(new Pair<>(start, end));
            displayHighlighted(sample, positions, viewHolder.tvName);
        } else {
            viewHolder.imIcon.setImageResource(R.drawable.ic_whatsapp_action);
            String msisdn = GameZopUtils.optimiseWhatsappNumber(mLauncher, model.phone);
            String postfix = mLauncher.getString(R.string.ui_item_whatsapp);
            // The plus sign goes only into the shown text while the span is searched for the bare
            // number, so for msisdn "15551234" the caption shows "+15551234" and the highlight
            // starts one character after the plus.
            String sample = String.format(postfix, "+" + msisdn);
            int start = sample.indexOf(msisdn);
            int end = start + msisdn.length();
            ArrayList<Pair<Integer, Integer>> positions = new ArrayList<>();
            positions.add(new Pair<>(start, end));
            displayHighlighted(sample, positions, viewHolder.tvName);
        }
        // The model is captured on each bind, so a recycled row launches the entry it currently
        // shows.
        viewHolder.itemView.setOnClickListener(view -> launch(model, view));
    }

    static class SearchHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private ImageView imIcon;

        SearchHolder(View itemView) {
            super(itemView);
            imIcon = itemView.findViewById(R.id.iv_preview);
            tvName = itemView.findViewById(R.id.tv_title);
            // Rows in this section are drawn in white, not in the theme's drawer text colour.
            tvName.setTextColor(Color.WHITE);
            imIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            // Every bind sets its own icon, so this call icon is only what a row shows before its
            // first bind.
            imIcon.setImageResource(R.drawable.call);
        }
    }

    @Override
    public boolean shouldReload() {
        return false;
    }
}
