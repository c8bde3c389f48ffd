/*
 * Shows search results in a RecyclerView and jumps back to the first row whenever the results
 * change.
 */
package com.android.launcher3.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The search pane's results: the sections of a SearchRecyclerAdapter in a grid.
 */
public class SearchRecyclerView extends RecyclerView {

    public SearchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToTop() {
        // Jumps straight to the position without a smooth scroll, so the first row shows at once.
        scrollToPosition(0);
    }

    /**
     * The results changed under a new query: the list starts again from its top.
     */
    public void onSearchResultsChanged() {
        scrollToTop();
    }
}
