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
 * The app icons of the drawer. As one list they follow each other in rows; as pages of rows by
 * columns they fill each page row by row, with empty cells after the last app so every page is
 * whole. A tap on an icon goes to the launcher, which starts the app.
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
    private RecyclerView mRecyclerView;
    private int mPageRows;
    private int mPageColumns;
    private int mTextColor;

    public AllAppsGridAdapter(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setApps(List<AppInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        notifyDataSetChanged();
    }

    /**
     * Pages of rows by columns; 0 rows lays the apps out as one list.
     */
    public void setPageSize(int rows, int columns) {
        mPageRows = rows;
        mPageColumns = columns;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mPageRows == 0) {
            return mApps.size();
        }
        final int pageSize = mPageRows * mPageColumns;
        final int pages = Math.max(1, (mApps.size() + pageSize - 1) / pageSize);
        return pages * pageSize;
    }

    /**
     * The app at the adapter position, or null for an empty cell of the last page. The paged grid
     * fills each column top to bottom, so the position is turned into the cell of the app that
     * belongs there when the page is read row by row.
     */
    private AppInfo getApp(int position) {
        int index = position;
        if (mPageRows != 0) {
            final int pageSize = mPageRows * mPageColumns;
            final int inPage = position % pageSize;
            final int column = inPage / mPageRows;
            final int row = inPage % mPageRows;
            index = (position / pageSize) * pageSize + row * mPageColumns + column;
        }
        return index < mApps.size() ? mApps.get(index) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BubbleTextView icon = new BubbleTextView(mLauncher);
        final int padding = (int) (ICON_PADDING_DP * icon.getResources().getDisplayMetrics().density);
        icon.setPadding(0, padding, 0, padding);
        icon.setOnClickListener(mLauncher);
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BubbleTextView icon = (BubbleTextView) holder.itemView;
        // A cell of a page is a column of the page's width; recycled icons may come from the list.
        final int width = mPageRows == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : (mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight()) / mPageColumns;
        final int height = mPageRows == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        icon.setLayoutParams(new RecyclerView.LayoutParams(width, height));

        final AppInfo app = getApp(position);
        if (app == null) {
            icon.setVisibility(View.INVISIBLE);
            icon.setTag(null);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.applyFromApplicationInfo(app);
            icon.setTextColor(mTextColor);
        }
    }
}
