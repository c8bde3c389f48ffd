/*
 * Declares the list view that shows the drawer's app icons in vertically scrolled rows, adding
 * only the constructor that layout inflation needs.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The drawer's app icons as one list of rows, scrolled up and down (the Drawer style).
 */
public class AllAppsRecyclerView extends RecyclerView {

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
