/*
 * A search text field that hands searching to a MainSearchBarController. initialize must be called
 * first, since it stores the QSB layout and result list and sets up the controller;
 * clearSearchResult, reset and refreshSearchResult depend on that.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.search.SearchRecyclerAdapter;
import com.android.launcher3.search.SearchRecyclerView;
import com.welrovan.smart.androidx.search.MainSearchBarController;

public class FallbackMainSearchView extends ExtendedEditText {

    /**
     * Created with the view but set up only in initialize.
     */
    private final MainSearchBarController mSearchBarController = new MainSearchBarController();

    private MainQsbLayout mQsbLayout;
    private SearchRecyclerView mSearchRecyclerView;

    public FallbackMainSearchView(final Context context) {
        this(context, null);
    }

    public FallbackMainSearchView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FallbackMainSearchView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void notifyResultChanged() {
        mSearchRecyclerView.onSearchResultsChanged();
    }

    /**
     * The recycler view's adapter must be a SearchRecyclerAdapter, or this cast throws.
     */
    public void initialize(MainQsbLayout qsbLayout, SearchRecyclerView appsRecyclerView) {
        mQsbLayout = qsbLayout;
        mSearchRecyclerView = appsRecyclerView;
        mSearchBarController.initialize(mQsbLayout,
                (SearchRecyclerAdapter) appsRecyclerView.getAdapter(),
                this,
                Launcher.getLauncher(getContext()));
    }

    public void clearSearchResult() {
        // The result list is notified only while this view has a parent.
        if (getParent() != null) {
            notifyResultChanged();
        }
    }

    public void reset() {
        mSearchBarController.reset();
    }

    public void refreshSearchResult() {
        mSearchBarController.refreshSearchResult();
    }
}
