/*
 * RecyclerView adapter for the drawer's list. setApps copies the items into its own list, and
 * setTextColor stores one text color. Each change rebinds every row, and each bound BubbleTextView
 * shows one AppInfo in that color.
 */
package com.android.launcher3.allapps;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The app icons of the drawer's list, in rows. A tap on an icon goes to the launcher, which
 * starts the app.
 */
public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> {

    /**
     * Holds one icon.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Space above and below each icon, in dp.
     */
    private static final int ICON_PADDING_DP = 8;

    private final Launcher mLauncher;
    private final List<AppInfo> mApps = new ArrayList<>();
    private int mTextColor;

    public AllAppsGridAdapter(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setApps(List<AppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        // The adapter keeps its own copy, so later changes to the caller's list do not show until
        // setApps is called again.
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        // The color is applied only in onBindViewHolder, so every visible icon must be bound
        // again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BubbleTextView icon = new BubbleTextView(mLauncher);
        // Converts dp to pixels and truncates. For example, 8 dp at density 2.625 is 21 px.
        final int padding = (int) (ICON_PADDING_DP * icon.getResources().getDisplayMetrics().density);
        icon.setPadding(0, padding, 0, padding);
        // The full width fills the grid cell. The height follows the icon and label plus the
        // padding.
        icon.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BubbleTextView icon = (BubbleTextView) holder.itemView;
        icon.applyFromApplicationInfo(mApps.get(position));
        icon.setTextColor(mTextColor);
    }
}
