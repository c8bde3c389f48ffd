/*
 * Holds the state and view holders shared by the theme list adapters: the theme list, the
 * inflater, the activity, and the package of the applied theme, which is read once at
 * construction. Subclasses supply the item holder and the refresh. onCreateViewHolder here builds
 * placeholder rows for the header and empty types and delegates item rows. ThemeItemViewHolder
 * binds one theme card, pads it by grid column, loads its cover with Glide and opens the theme's
 * detail on tap.
 */
package com.welrovan.smart.android.beta.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.beta.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by the subclasses' getItemViewType; onCreateViewHolder throws on
     * any other value.
     */
    protected final static int TYPE_HEADER = 2;
    public final static int TYPE_ITEM = 0;
    protected final static int TYPE_EMPTY = 1;

    protected final LayoutInflater inflater;
    protected final List<ThemeEntity> mItemList = new ArrayList<>();
    protected final Activity mActivity;
    /**
     * Compared by ThemeEntity.isApplied to show the applied marker; it is not re-read after
     * construction.
     */
    protected String applied;

    public BaseThemeAdapter(Activity activity) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        applied = ThemeUtils.get().getThemePackage(activity);
    }

    abstract public void updatePackages();

    /**
     * Replaces the whole list but sends no notification, so the RecyclerView shows the new list
     * only after a notify call such as updatePackages.
     */
    public void addItems(List<ThemeEntity> list) {
        mItemList.clear();
        mItemList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header and empty rows both get the empty layout here; subclasses override the header
        // case with their own layout.
        if (viewType == TYPE_HEADER) {
            View v = inflater.inflate(R.layout.adapter_item_empty, viewGroup, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_EMPTY) {
            View v = inflater.inflate(R.layout.adapter_item_empty, viewGroup, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            return onCreateItemViewHolder(viewGroup);
        }
        throw new RuntimeException("Invalid view type " + viewType);
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    /**
     * Rounds dp times the screen density: for example, 10 dp at density 2.75 gives 27.5, rounded
     * to 28 px.
     */
    public static int dpToPx(Context c, int dp) {
        float density = c.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /*
     * Item View.
     * onBind pads the item by its grid column
     */
    public static class ThemeItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView imImage;
        public final ImageView imApplied;
        public final TextView tvDownloads;
        /**
         * The start padding from the layout; padding is twice this value and goes on the outer
         * side of each card.
         */
        final int initPadding;
        final int padding;

        public ThemeItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_theme_name);
            imImage = itemView.findViewById(R.id.im_theme_thumb);
            imApplied = itemView.findViewById(R.id.im_theme_dl);
            tvDownloads = itemView.findViewById(R.id.theme_downloads);
            initPadding = itemView.getPaddingStart();
            padding = initPadding * 2;
        }

        public void onBind(final Activity activity, final ThemeEntity model, final String applied) {
            onBind(activity, model, applied, false);
        }

        /**
         * afterHeader is true when a header row sits at position 0, which shifts the grid by one.
         * In that case odd positions form the left column; otherwise even positions do.
         */
        public void onBind(final Activity activity, final ThemeEntity model, final String applied, boolean afterHeader) {
            int column = getBindingAdapterPosition() % 2;
            boolean isItemLeft = column == (afterHeader ? 1 : 0);
            // With an initial padding of 8, a left card gets 16 on its left and 8 on its right,
            // and a right card gets the reverse.
            itemView.setPadding(isItemLeft ? padding : initPadding, initPadding, isItemLeft ? initPadding : padding, initPadding);

            tvName.setText(model.getName());

            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(initPadding * 2));

            Glide.with(itemView.getContext().getApplicationContext())
                    .load(model.getThumb())
                    .thumbnail(0.4f)
                    .apply(options)
                    .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
                    .error(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
                    .into(imImage);
            // Not every item layout has this view, so it is looked up here and skipped when
            // absent.
            ImageView playStore = itemView.findViewById(R.id.im_play_store);
            if (playStore != null) {
                playStore.setImageResource(model.isInstalled() ? R.drawable.ic_download_done : R.drawable.ic_theme_google_play);
            }
            tvDownloads.setText(model.getDownloads() + "+");
            // INVISIBLE rather than GONE keeps the card's layout the same whether or not the theme
            // is applied.
            imApplied.setVisibility(model.isApplied(applied) ? View.VISIBLE : View.INVISIBLE);

            itemView.setOnClickListener(v -> {
                // Inside a detail screen the tap opens the theme page directly. Elsewhere it
                // starts the detail screen with the theme as JSON in the "THEME" extra and request
                // code 36.
                if (activity instanceof BaseThemeDetailActivity) {
                    ThemeUtils.openThemePage(activity, model);
                } else {
                    activity.startActivityForResult(BaseThemeDetailActivity
                            .getLaunchIntent(activity)
                            .putExtra("THEME", model.toJSonString()), 36);
                }
            });
        }
    }

    // placeholder holder for header and empty rows
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
