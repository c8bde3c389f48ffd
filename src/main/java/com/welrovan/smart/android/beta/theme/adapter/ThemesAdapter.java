/*
 * Shows themes in a RecyclerView with the adapter_item_theme layout, or a single TYPE_EMPTY
 * placeholder row when the list is empty. Each row is bound by ThemeItemViewHolder.onBind, which
 * gets the activity, the entity and the inherited applied value.
 */
package com.welrovan.smart.android.beta.theme.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;

public class ThemesAdapter extends BaseThemeAdapter {

    public ThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Empty list means one placeholder row, matching getItemCount.
        if(mItemList.size() == 0)
            return TYPE_EMPTY;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItemList.size() == 0? 1 : mItemList.size();
    }

    /**
     * Only rebinds the rows; neither the item list nor applied is reloaded here.
     */
    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder myHolder = (ThemeItemViewHolder) holder;
            ThemeEntity entity = mItemList.get(position);
            myHolder.onBind(mActivity, entity, applied);
        }

    }
}
