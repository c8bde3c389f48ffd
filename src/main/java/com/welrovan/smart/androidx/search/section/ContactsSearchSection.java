/*
 * The contact section of the search pane. It searches contact models with ContactSearchAlgo and
 * keeps every result. Each row shows the contact's name, with the query's fuzzy match in bold
 * through the base class, and a photo loaded by the model into the preview view. A tap opens the
 * contact with ACTION_VIEW on its lookup URI.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.section.SectionParameters;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.ContactSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels.ContactsModel;

import java.util.List;

/**
 * The contacts matching the query by name, nickname or number, with their photos; a tap opens
 * the contact.
 */
public class ContactsSearchSection extends BaseSearchSection<ContactsModel> {

    public ContactsSearchSection(Launcher launcher, String title, List<ContactsModel> all, ClickListener clickListener) {
        super(launcher, title, all, SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_settings)
                .headerResourceId(R.layout.adapter_search_item_header).build(), clickListener);
    }

    @Override
    protected BaseAlgorithm<ContactsModel> getAlgorithm(List<ContactsModel> items) {
        return new ContactSearchAlgo(items);
    }

    @Override
    protected int getMax() {
        // -1 keeps every matching contact.
        return -1;
    }

    @Override
    protected void launch(ContactsModel model, View itemView) {
        // The URI is built from the model's lookup key appended to the contacts lookup URI, not
        // from a row id.
        final Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, model.lookupKey);
        // NEW_TASK opens the contact in its own task. The item info is null because a contact has
        // no launcher item.
        mLauncher.startActivitySafely(itemView, new Intent(Intent.ACTION_VIEW, contact).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactsModel model = filteredList.get(position);
        final TextView name = holder.itemView.findViewById(R.id.tv_title);
        // The color is set before the text, and the text below is styled only by its spans.
        name.setTextColor(ThemeSettings.get().getDrawerAppTextColor());
        // If normalizedName is null, displayHighlighted shows the name with nothing in bold.
        displayHighlighted(model.normalizedName, model.getName(), name);
        // The model receives the preview view and fills in the photo itself.
        model.setAsyncDrawable(holder.itemView.findViewById(R.id.iv_preview));
        holder.itemView.setOnClickListener(v -> launch(model, v));
    }
}
