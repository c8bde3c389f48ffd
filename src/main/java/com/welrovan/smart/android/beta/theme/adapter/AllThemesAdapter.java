/*
 * Feeds a RecyclerView with a theme list led by one header row, which holds a search bar and up to
 * four category images. With no themes, the single row is an empty placeholder instead. Themes
 * from the base list are bound at their adapter position minus one to make room for the header.
 * setCategories picks the categories and rebinds row 0, and tapping the search bar or a category
 * opens SearchThemeActivity, with a shared-element transition on Lollipop and later.
 */
package com.welrovan.smart.android.beta.theme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.SearchThemeActivity;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.CatItem;

import java.util.ArrayList;

/*
 * All themes adapter
 *
 * Header View + Item
 * Empty: Empty View
 */
public class AllThemesAdapter extends BaseThemeAdapter {

    /**
     * Either null before setCategories, or a list of exactly four or zero entries, because
     * setCategories copies only the first four.
     */
    private ArrayList<CatItem> categoryItems;

    public AllThemesAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The empty check comes first, so with no themes row 0 is TYPE_EMPTY and the header with its
     * search bar is not shown.
     */
    public int getItemViewType(int position) {
        int size = mItemList.size();
        if (size == 0) {
            return TYPE_EMPTY;
        } else if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        int header = 1;
        // There is one extra row either way: 0 themes give 1 row (the empty view), and 5 themes
        // give 6 rows (the header plus 5).
        return mItemList.size() == 0 ? header : mItemList.size() + header;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    /**
     * Only the header needs this adapter's own layout; empty and item rows come from the base
     * class, whose empty row is the base HeaderViewHolder, not the nested one here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_discover, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof checks matter because the empty row at position 0 uses a different holder
        // type and is left unbound.
        if (position > 0 && holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder vh = (ThemeItemViewHolder) holder;
            // Minus one skips the header, so position 1 shows the first theme.
            ThemeEntity theme = mItemList.get(position - 1);
            vh.onBind(mActivity, theme, applied, true);
        } else if (position == 0 && holder instanceof HeaderViewHolder) {
            // The category strip is shown only with four categories; before setCategories or with
            // fewer, it is hidden. The search bar is bound either way.
            boolean strip = categoryItems != null && categoryItems.size() >= 4;
            holder.itemView.findViewById(R.id.hr_list).setVisibility(strip ? View.VISIBLE : View.GONE);
            ((HeaderViewHolder) holder).onBind(mActivity, strip ? categoryItems : new ArrayList<>());
        }
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    /**
     * Expects a non-null list; with fewer than four entries the stored list stays empty and the
     * strip is hidden.
     */
    public void setCategories(ArrayList<CatItem> categories) {
        categoryItems = new ArrayList<>();
        if (categories.size() >= 4) {
            for (int i = 0; i < 4; i++) {
                categoryItems.add(categories.get(i));
            }
        }
        // Only row 0 is rebound; when the theme list is empty, row 0 is the empty view and nothing
        // gets bound.
        notifyItemChanged(0);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Image view ids in the order the categories are drawn into them; onBind indexes this
         * array, so it must never be handed more than four categories.
         */
        private final int[] ids = new int[]{R.id.category_1, R.id.category_2, R.id.category_3, R.id.category_4};
        private final View searchBar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            searchBar = itemView.findViewById(R.id.adapter_search);
            // These names are the same strings paired with the views in the click listener, which
            // lets the search screen animate them as shared elements.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchBar.setTransitionName("search_bar");
                itemView.findViewById(R.id.im_search).setTransitionName("search_icon");
                itemView.findViewById(R.id.tv_search).setTransitionName("text");
            }
        }


        public void onBind(Activity activity, ArrayList<CatItem> categories) {
            TextView tvSearch = itemView.findViewById(R.id.tv_search);
            // The search hint is two strings joined with a space.
            tvSearch.setText(activity.getString(R.string.setting_title_search) + " " + activity.getString(R.string.setting_title_theme));

            int i = 0;
            for (CatItem c : categories) {
                ImageView im = itemView.findViewById(ids[i++]);
                RequestOptions options = new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(16));

                // Each image is center-cropped and rounded with a 16-pixel radius, and a 0.4-scale
                // thumbnail shows while the full image loads.
                Glide.with(itemView.getContext())
                        .load(c.getUrl())
                        .apply(options)
                        .thumbnail(0.4f)
                        .into(im);
                // The category's tag goes to the search screen in the "TAG" extra.
                im.setOnClickListener(v -> activity.startActivity(new Intent(activity, SearchThemeActivity.class).putExtra("TAG", c.getTag())));
            }

            searchBar.setOnClickListener(v -> {
                // Below Lollipop the search screen opens without the transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(activity, SearchThemeActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<View, String>(v, "search_bar"),
                            new Pair<View, String>(itemView.findViewById(R.id.im_search), "search_icon"),
                            new Pair<View, String>(itemView.findViewById(R.id.tv_search), "text"));
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(new Intent(activity, SearchThemeActivity.class));
                }
            });
        }
    }
}
