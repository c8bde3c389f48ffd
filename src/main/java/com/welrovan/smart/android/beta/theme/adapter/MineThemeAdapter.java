/*
 * Shows the user's installed themes as a two-column RecyclerView grid and handles taps that apply
 * one of them. When the list is empty, the item count is 1 and the view type is TYPE_EMPTY, so a
 * single placeholder row is shown. The package name of the current theme is cached in applied when
 * the adapter is built and again in updatePackages, and each bound row compares against that
 * cached value. A tap goes through onApplyThemeClicked, which chooses between a reset dialog, the
 * detail screen, a launcher install prompt, or starting the theme package itself.
 */
package com.welrovan.smart.android.beta.theme.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

public class MineThemeAdapter extends BaseThemeAdapter {

    /**
     * Package name of the current theme, read from ThemeUtils; each row's check mark is decided by
     * entity.isApplied(applied).
     */
    private String applied;
    /**
     * Width and height in pixels, with width slightly under half the screen. Height is taken from
     * the untruncated float width: on a 1080 px screen, 1080 / 2.1 ≈ 514.29, giving {514, 831}.
     */
    protected final int[] size;

    public MineThemeAdapter(Activity activity) {
        super(activity);
        applied = ThemeUtils.get().getThemePackage(mActivity.getApplicationContext());
        float width = mActivity.getResources().getDisplayMetrics().widthPixels / 2.1f;
        int height = (int)(width * 1.6166f);
        size = new int[] {(int)width, height };
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list becomes one TYPE_EMPTY row; this must stay in step with getItemCount
        // returning 1.
        if(mItemList.size() == 0)
            return TYPE_EMPTY;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItemList.size() == 0? 1 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty placeholder is not a MineThemeItemViewHolder, so nothing is bound for it here.
        if(holder instanceof MineThemeItemViewHolder) {
            MineThemeItemViewHolder myHolder = (MineThemeItemViewHolder) holder;
            ThemeEntity entity = mItemList.get(position);
            myHolder.tvName.setText(entity.getName());
            // Position parity decides the column, and the outer side gets double padding. With
            // initPadding 8, even positions get (16, 8, 8, 8) and odd positions get (8, 8, 16, 8).
            boolean left =  position % 2 == 0;
            int sLeft = left? myHolder.padding : myHolder.initPadding;
            int sTop = myHolder.initPadding;
            int sRight = left? myHolder.initPadding : myHolder.padding;
            int sBottom = myHolder.initPadding;
            myHolder.itemView.setPadding(sLeft, sTop, sRight, sBottom);
            // The corner radius is twice the holder's start padding. CenterCrop runs before
            // RoundedCorners, so rounding applies to the cropped image.
            RequestOptions optionImage = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(myHolder.initPadding * 2));

            // Resource themes read their thumbnail from the theme's own package, while local
            // themes read it from this app's package; any other type starts no load.
            if(entity.getType() == ThemeEntity.ResourceType.TYPE_RESOURCE)
                Glide.with(mActivity.getApplicationContext())
                        .load(new ThemeAssetUri(entity.getPackageName(), entity.getThumb()))
                        .apply(optionImage)
                        .into(myHolder.imImage);
            else if(entity.getType() == ThemeEntity.ResourceType.TYPE_LOCAL)
                Glide.with(mActivity.getApplicationContext())
                        .load(new ThemeAssetUri(mActivity.getPackageName(), entity.getThumb()))
                        .apply(optionImage)
                        .into(myHolder.imImage);

            myHolder.imApplied.setVisibility(entity.isApplied(applied)? View.VISIBLE : View.GONE);
            myHolder.itemView.setOnClickListener(v -> onApplyThemeClicked(entity.getPackageName()));
        }
    }


    private void showAlertDefault(final Activity ac) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setTitle(R.string.reset_theme_title)
                .setMessage(R.string.reset_theme_message)
                .setPositiveButton(R.string.reset_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThemeUtils.applyTheme(ac, "com.welrovan.smart.android.beta");
                    }
                })
                .setNegativeButton(R.string.reset_btn_no, null)
                .create().show();
    }


    public static void noLauncherInstalled(final Activity ac) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setTitle(R.string.launcher_name)
                .setMessage(R.string.launcher_info)
                .setPositiveButton(R.string.btn_download_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ThemeUtils.openMarketPackage(ac, "com.welrovan.smart.android.beta");
                    }
                })
                .setNegativeButton(R.string.btn_install_later, null)
                .create().show();
    }


    /**
     * The order of checks matters: the default package always gets the reset dialog, even in
     * builds where other taps open the detail screen.
     */
    public void onApplyThemeClicked(String item) {

        if(item.equals("com.welrovan.smart.android.beta")) {
            showAlertDefault(mActivity);
            return;
        }

        // In host packages ending in ".beta" or containing "example", a tap opens the detail
        // screen instead of applying the theme.
        if(mActivity.getPackageName().endsWith(".beta") || mActivity.getPackageName().contains("example")) {
            BaseThemeDetailActivity.start(mActivity, item);
            return;
        }

        if(!ThemeUtils.get().isLauncherInstalled(mActivity)) {
            noLauncherInstalled(mActivity);
            return;
        }

        // First try the theme package's APPLY_THEME activity; if starting it throws, fall back to
        // the package's launch intent. If that also fails, the error is swallowed and the tap does
        // nothing.
        try {
            Intent applicationIntent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
            applicationIntent.setPackage(item);
            mActivity.startActivity(applicationIntent);
        } catch (Exception ex) {
            try {
                Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(item);
                mActivity.startActivity(intent);
            } catch (Exception ignored){
            }
        }
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new MineThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme_local, parent, false));
    }

    @Override
    public void updatePackages() {
        // Re-read the applied package before reloading, so check marks match the current theme
        // after rebinding.
        applied = ThemeUtils.get().getThemePackage(mActivity.getApplicationContext());
        addItems(LocalThemeManager.getInstalledThemes(mActivity.getApplicationContext()));
        notifyDataSetChanged();
    }


    private static class MineThemeItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final ImageView imImage;
        private final ImageView imApplied;
        final int initPadding;
        final int padding;

        public MineThemeItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_theme_name);
            imImage = itemView.findViewById(R.id.im_theme_thumb);
            imApplied = itemView.findViewById(R.id.im_theme_applied);
            // Read once from the inflated layout, because onBindViewHolder overwrites the view's
            // padding and a later read would return an altered value.
            initPadding = itemView.getPaddingStart();
            padding = initPadding * 2;
        }
    }

}
