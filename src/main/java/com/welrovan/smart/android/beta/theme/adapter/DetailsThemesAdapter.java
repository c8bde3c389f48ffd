/*
 * Drives a theme detail screen: row 0 is a header with a screenshot pager, rating, download count
 * and an apply/update/download button, followed by a grid of themes from the base list. The header
 * is bound only after setTheme, and the adapter keeps the pager page and the disabled state so
 * that a rebind of row 0 restores them. The header's Runnable pages back and forth every 2 s on a
 * Handler. disable, fired by tapping a page, stops it, and onViewAttachedToWindow restarts it when
 * the header returns on screen. PromoPager supplies the pages, preferring screenshots from the
 * installed theme package.
 */
package com.welrovan.smart.android.beta.theme.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.theme.widget.FullImageView;

import java.util.List;

import me.crosswall.lib.coverflow.core.PagerContainer;
import me.crosswall.lib.coverflow.core.Utils;

/*
 * Theme details adapter
 *
 * Header View + Item(GridView)
 */
public class DetailsThemesAdapter extends BaseThemeAdapter {
    /**
     * Null until setTheme is called; while it is null, row 0 stays unbound.
     */
    private ThemeEntity mTheme;
    /**
     * Once set to true it is never cleared; changed marks that the next header bind must stop a
     * running autoscroll.
     */
    private boolean disable = false;
    private boolean changed = false;
    /**
     * The page shown in the header pager; the page listener writes it and setPosition sets it, so
     * it survives rebinds and recycling.
     */
    private int itemPos = 0;
    private AppModel appModel;

    public DetailsThemesAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Position 0 is always the header; with no themes the count is 1, so TYPE_EMPTY is never
     * returned here.
     */
    public int getItemViewType(int position) {
        int size = mItemList.size();
        if (position == 0) {
            return TYPE_HEADER;
        } else if (size == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        int header = 1;
        return mItemList.size() == 0 ? header : mItemList.size() + header;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_detail, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0 && holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder vh = (ThemeItemViewHolder) holder;
            ThemeEntity theme = mItemList.get(position - 1);
            vh.onBind(mActivity, theme, applied, true);
        } else if (position == 0 && holder instanceof HeaderViewHolder && mTheme != null) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.onBind(this, mTheme, appModel);
            // Moves without animation, so a rebind lands on the remembered page instead of swiping
            // to it.
            vh.mViewPagerTop.setCurrentItem(itemPos, false);
            // After disable() onBind leaves scrollStep at 0, so the autoscroll stays stopped on every
            // later bind; zeroing it here also stops a runnable already scheduled.
            if (disable && changed) {
                vh.scrollStep = 0;
                changed = false;
            }
        }
    }

    /** The autoscroll, stopped while the header was off the window, starts again. */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // A disabled header has scrollStep 0 and is not restarted. Removing the pending post first
        // keeps a single chain of posts, so duplicate runnables do not speed up the scroll.
        if (holder instanceof HeaderViewHolder && ((HeaderViewHolder) holder).scrollStep != 0) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.mHandler.removeCallbacks(vh.mRunnable);
            vh.mHandler.postDelayed(vh.mRunnable, 2000);
        }
    }

    public void setTheme(ThemeEntity theme, AppModel model) {
        mTheme = theme;
        appModel = model;
        // Rebinds only the header; the item grid is not touched.
        notifyItemChanged(0);
    }

    /**
     * Returns early when already disabled, so repeated taps do not rebind the header again.
     */
    public void disable() {
        if (disable) return;
        disable = true;
        changed = true;
        notifyItemChanged(0);
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    /**
     * Sets the pager page from outside and rebinds row 0 to show it.
     */
    public void setPosition(int currentItem) {
        itemPos = currentItem;
        notifyItemChanged(0);
    }

    /*
     * Header View
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDownload;
        private final TextView tvRating;
        private final RatingBar ratingBar;
        final PagerContainer container;
        /**
         * Direction of the autoscroll: 1 is forward, -1 is backward and 0 is stopped. onBind sets
         * it to 1 unless the adapter is disabled.
         */
        int scrollStep = 0;
        private ViewPager mViewPagerTop;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvDownload = itemView.findViewById(R.id.item_theme_downloads);
            tvRating = itemView.findViewById(R.id.item_theme_rating);
            ratingBar = itemView.findViewById(R.id.item_theme_ratingbar);
            container = itemView.findViewById(R.id.pc_themes_detail);

            // The cast assumes the bar's progress drawable is a LayerDrawable with at least three
            // layers; the layer at index 2 gets a fixed colour filter.
            LayerDrawable progressStars = (LayerDrawable) ratingBar.getProgressDrawable();
            progressStars.getDrawable(2).setColorFilter(0xff009BD3, PorterDuff.Mode.SRC_ATOP);
        }

        private final Handler mHandler = new Handler();
        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // A header off the window (recycled or its screen closed) stops until attached again.
                if (scrollStep == 0 || !itemView.isAttachedToWindow()) return;
                int count = mViewPagerTop.getAdapter().getCount();
                if (count == 0) return;

                int currItem = mViewPagerTop.getCurrentItem();
                // Turning at the ends makes the pager ping-pong: with 3 pages it goes 0, 1, 2, 1,
                // 0, 1 and so on.
                if (currItem >= count - 1) {
                    scrollStep = -1;
                } else if (currItem == 0) {
                    scrollStep = 1;
                }
                // The modulo keeps the index in range; with a single page the step becomes -1, and
                // (0 - 1) % 1 is 0, so it stays on page 0.
                mViewPagerTop.setCurrentItem((currItem + scrollStep) % count, true);
                // It re-posts every 2 s until scrollStep is 0 or the pager has no pages.
                mHandler.postDelayed(mRunnable, 2000);
            }
        };

        public void onBind(final DetailsThemesAdapter adapter, final ThemeEntity theme, final AppModel appModel) {
            mViewPagerTop = container.getViewPager();
            // Unless the ratio is exactly 1.688, the pager height becomes the ratio times 160 dp,
            // so a ratio of 2.0 gives 320 dp.
            if (theme.getRatio() != 1.688) {
                int delta = (int) (theme.getRatio() * 160.);
                container.getLayoutParams().height = Utils.dpToPx(adapter.mActivity.getResources(), delta);
            }

            if (theme.getDownloads() == 0)
                tvDownload.setVisibility(View.INVISIBLE);
            else
                tvDownload.setText(theme.getDownloads() + "+");

            double rating = theme.getRating();
            // Shows one decimal in the default locale, so 4.26 appears as 4.3.
            tvRating.setText(String.format("%.1f", rating));

            ratingBar.setRating((float) rating);
            // The cast requires the header to be shown inside a BaseThemeDetailActivity.
            final BaseThemeDetailActivity context = ((BaseThemeDetailActivity) itemView.getContext());

            mViewPagerTop.setAdapter(new PromoPager(context, theme));
            mViewPagerTop.setClipChildren(true);

            // Keeps every screenshot page instantiated rather than recreating pages while
            // scrolling.
            mViewPagerTop.setOffscreenPageLimit(mViewPagerTop.getAdapter().getCount());
            mViewPagerTop.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Written straight into the adapter so the next rebind of row 0 restores this
                    // page.
                    adapter.itemPos = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Tapping a page stops the autoscroll through disable.
            container.setPageItemClickListener(adapter::disable);

            Button button = itemView.findViewById(R.id.item_btn);
            boolean update = false;
            // An installed theme whose catalogue version is no newer than the installed version
            // code gets Apply. A newer catalogue version gets Update, so catalogue 12 against
            // installed 10 means update. A theme that is not installed gets Download.
            if (theme.isInstalled()) {
                if (theme.getVersion() <= ThemeUtils.get().getVersionCode(context.getApplicationContext(), theme.getPackageName())) {
                    button.setText(R.string.btn_apply_theme);
                } else {
                    button.setText(R.string.btn_update_theme);
                    update = true;
                }
            } else {
                button.setText(R.string.btn_download_now);
                update = true;
            }

            final boolean update2 = update;
            button.setOnClickListener(view -> {
                // While the launcher is not installed, every tap opens the launcher page and does
                // nothing else.
                if (!ThemeUtils.get().isLauncherInstalled(context)) {
                    ThemeUtils.openLauncherPage(context, appModel);
                    return;
                }
                if (update2) {
                    ThemeUtils.openThemePage(context, theme);
                } else {
                    // If applying throws, the theme package's launch intent is started instead,
                    // and any failure there is ignored.
                    try {
                        ThemeUtils.applyTheme(context, theme.getPackageName());
                    } catch (Exception e) {
                        try {
                            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(theme.getPackageName()));
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // Each bind removes any pending post and schedules one runnable 2 s later; when the
            // adapter is disabled, that runnable runs once and stops.
            scrollStep = adapter.disable ? 0 : 1;
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 2000);
        }
    }

    /**
     * Page adapter for one theme's screenshots; the page count comes from the catalogue screen
     * list, and an installed copy supplies its own images for the first pages.
     */
    private static class PromoPager extends PagerAdapter {
        private final ThemeEntity theme;
        private final BaseThemeDetailActivity activity;
        List<String> screens;
        private final LayoutInflater mInflater;
        /**
         * Looked up only when the theme is installed; while it is null, every page uses the
         * catalogue image.
         */
        private ThemeEntity themeLocal;

        PromoPager(BaseThemeDetailActivity activity, ThemeEntity theme) {
            this.activity = activity;
            this.theme = theme;
            this.screens = theme.getScreens();
            this.mInflater = activity.getLayoutInflater();
            if (theme.isInstalled())
                themeLocal = LocalThemeManager.getInstalledThemesByPackage(activity, theme.getPackageName());
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = mInflater.inflate(R.layout.item_pager_full_item, container, false);
            final FullImageView image = view.findViewById(R.id.image);
            // Only a non-default ratio is passed on to the image view.
            if (theme.getRatio() != ThemeEntity.DEFAULT_RATIO) {
                image.updateRatio(theme.getRatio());
            }
            // An installed copy with fewer screens than the catalogue shows the rest from the catalogue.
            if (theme.isInstalled() && themeLocal != null && position < themeLocal.getScreens().size()) {
                // Loads the screen from the installed package by the name that package gives it.
                Glide.with(activity.getApplicationContext())
                        .load(new ThemeAssetUri(theme.getPackageName(), themeLocal.getScreens().get(position)))
                        .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .into(image);
            } else {
                Glide.with(activity.getApplicationContext())
                        .load(screens.get(position))
                        .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                        .into(image);
            }

            // The tap passes the page index to the activity.
            view.setOnClickListener(v -> activity.onItemSelected(position));
            // The view is both added to the container and returned as the page key, which
            // isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return screens.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
