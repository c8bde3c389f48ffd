/*
 * Shows promotional themes in a horizontal strip. Once inflated, the layout binds its child
 * RecyclerView to the nested adapter and asks ThemeUtils for promo themes, hiding itself when the
 * result is null or empty. load and reload fetch again and pass the result to the same adapter's
 * addItems. reload fetches only when the adapter holds no real themes; otherwise it just shows the
 * strip and smooth-scrolls to the last position. load and reload return early until
 * onFinishInflate has set the adapter and RecyclerView.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.ThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.beta.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.Tool;

import java.util.Collections;

public class ThemesLayout extends LinearLayout {

    private RecyclerView recyclerView;
    private ThemeAdapter adapter;

    public ThemesLayout(Context context) {
        super(context);
    }

    public ThemesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview nothing is looked up or fetched, so recyclerView and
        // adapter stay null and load and reload return at once.
        if (isInEditMode()) {
            return;
        }

        recyclerView = findViewById(R.id.recyclerView);

        // The cast requires the layout to be inflated with an Activity context; any other context
        // throws ClassCastException here.
        adapter = new ThemeAdapter((Activity) getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        ThemeUtils.get().getPromoThemes(getContext(), (model, list) -> {
            if (list == null || list.size() == 0) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);

            // The first fetch is shuffled, while load and reload reverse the list instead.
            // Scrolling to the last index starts the strip at its end; for example, 5 themes
            // scroll to position 4.
            Collections.shuffle(list);
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(list.size() - 1);
        });
    }

    public void load() {
        if (adapter == null || recyclerView == null) {
            return;
        }

        ThemeUtils.get().getPromoThemes(getContext(), (model, list) -> {
            if (list == null || list.size() == 0) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);

            Collections.reverse(list);
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
        });
    }

    public void reload() {
        if (adapter == null || recyclerView == null) {
            return;
        }

        // getCount counts only real themes, while getItemCount reports 1 for the empty
        // placeholder, so this branch runs only when no themes have been loaded yet.
        if (adapter.getCount() <= 0) {
            ThemeUtils.get().getPromoThemes(getContext(), (model, themes) -> {
                if (themes == null || themes.size() == 0) {
                    setVisibility(GONE);
                    return;
                }
                setVisibility(VISIBLE);

                Collections.reverse(themes);
                adapter.addItems(themes);
                adapter.notifyDataSetChanged();
                // Posting delays the scroll until the RecyclerView has handled the data change.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(themes.size() - 1);
                    }
                });
            });
        } else {
            setVisibility(VISIBLE);
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }

    public static class ThemeAdapter extends BaseThemeAdapter {
        /**
         * The constructor replaces both values with pixel sizes converted from dp, and Glide uses
         * them to size the decoded thumbnail.
         */
        private int width = 150;
        private int height = 202;

        public ThemeAdapter(Activity act) {
            super(act);
            width = Tool.dp2px(150, act);
            height = Tool.dp2px(180, act);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return new ThemeItemViewHolder(inflater.inflate(R.layout.item_theme_side, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Other holder types are left unbound.
            if (holder instanceof ThemeItemViewHolder) {
                ThemeItemViewHolder viewHolder = (ThemeItemViewHolder) holder;
                ThemeEntity model = mItemList.get(position);
                viewHolder.tvName.setText(model.getName());
                // Loading uses the application context, so it is not tied to the item view's
                // lifecycle. thumbnail(0.4f) shows a 40%-size preview first, and the error
                // drawable follows the static isDark flag.
                Glide.with(viewHolder.itemView.getContext().getApplicationContext())
                        .load(model.getThumb())
                        .thumbnail(0.4f)
                        .error(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
                        .override(width, height)
                        .fitCenter()
                        .into(viewHolder.imImage);

                viewHolder.tvDownloads.setVisibility(GONE);
                viewHolder.imApplied.setVisibility(GONE);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // On a theme detail screen, ThemeUtils opens the page. From any other
                        // activity, ThemeDetailActivity starts for a result with request code 36,
                        // carrying the theme as JSON and the origin LEFT_PAGE.
                        if (mActivity instanceof BaseThemeDetailActivity) {
                            ThemeUtils.openThemePage(mActivity, model);
                        } else {
                            mActivity.startActivityForResult(new Intent(mActivity, ThemeDetailActivity.class)
                                            .putExtra("FROM", "LEFT_PAGE")
                                            .putExtra("THEME", model.toJSonString())
                                    , 36);
                        }
                    }
                });

            }
        }

        @Override
        public void updatePackages() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int s = mItemList.size();
            // An empty list still reports one row so the placeholder appears; for example, 0
            // themes give 1 and 3 themes give 3.
            return s == 0 ? 1 : s;
        }

        @Override
        public int getItemViewType(int position) {
            // 1 marks the empty placeholder, 0 a regular theme item
            if (mItemList.size() == 0) {
                return TYPE_EMPTY;
            }
            return TYPE_ITEM;
        }

        /**
         * Counts real themes without the placeholder row; reload uses it to decide whether a fetch
         * is needed.
         */
        public int getCount() {
            return mItemList.size();
        }
    }

}
