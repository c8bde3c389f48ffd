/*
 * Declares the drawer search bar's contract, which holds only a listener for changes in how far
 * the drawer can be pulled.
 */
package com.android.launcher3.allapps;

/**
 * The search bar at the top of the app drawer.
 */
public interface SearchUiManager {

    /**
     * Told how far the drawer can be pulled, in pixels, whenever that changes.
     */
    interface OnScrollRangeChangeListener {
        void onScrollRangeChanged(int scrollRange);
    }
}
