/*
 * Holds its own copy of the searchable models and runs a search synchronously: subclasses supply
 * getQueryResults, and doSearch sorts the matches and posts them to a callback. The Handler binds
 * to the Looper of the constructing thread, so construction needs a Looper thread and callbacks
 * run there; cancel drops deliveries not yet run, and reset cancels before replacing the list.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.os.Handler;

import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.ModelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public abstract class BaseAlgorithm<T extends SearchModels.BaseModel> {
    protected final List<T> list = new ArrayList<>();
    private final Handler mResultHandler;

    public BaseAlgorithm(List<T> all) {
        this.list.addAll(all);
        mResultHandler = new Handler();
    }

    public void reset(List<T> all) {
        cancel(true);
        this.list.clear();
        this.list.addAll(all);
    }

    public List<T> getAll() {
        return list;
    }

    public void cancel(boolean interruptActiveRequests) {
        if (interruptActiveRequests) {
            mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    public void doSearch(final String query, final Callbacks<T> callback) {
        final List<T> result = getQueryResults(query);
        if (result.size() > 1) {
            // Sorting by ModelComparator then reversing gives descending order; lists of zero or
            // one item skip both steps.
            Collections.sort(result, new ModelComparator());
            Collections.reverse(result);
        }
        mResultHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResult(query, result);
            }
        });
    }

    protected abstract List<T> getQueryResults(String query);

    public interface Callbacks<T> {
        void onSearchResult(String query, List<T> items);
    }
}
