/*
 * Describes one section for SectionedRecyclerViewAdapter: its layouts, whether it is shown, how
 * many items it has, and how its header and item views are made and bound. By default a section is
 * visible, filterable and reloaded on show, with a plain header holder that binds nothing.
 */
package com.android.launcher3.search.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A group of rows in a SectionedRecyclerViewAdapter: a header, if its parameters name one, then
 * its items. A hidden section takes no rows.
 */
public abstract class Section {

    /**
     * Package-visible so that the adapter can read the layout ids when inflating rows.
     */
    final SectionParameters mParameters;
    private boolean mVisible = true;

    public Section(SectionParameters parameters) {
        mParameters = parameters;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean hasHeader() {
        // When true, the adapter gives the section one row before its items.
        return mParameters.headerResourceId != 0;
    }

    /**
     * Whether the section filters itself for a query and reports when done.
     */
    public boolean canFilter() {
        return true;
    }

    /**
     * Whether the section's data is loaded again each time the list shows.
     */
    public boolean shouldReload() {
        return true;
    }

    /**
     * The items the section shows now.
     */
    public abstract int getContentItemsTotal();

    /**
     * All the items the section holds, shown or not.
     */
    public int getRealItemsTotal() {
        // Defaults to the shown count, so the two totals differ only where a subclass overrides
        // one of them.
        return getContentItemsTotal();
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View itemView);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View headerView) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the header view.
        return new RecyclerView.ViewHolder(headerView) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
