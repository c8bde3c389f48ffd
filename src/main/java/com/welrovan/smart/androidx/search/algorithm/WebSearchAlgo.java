/*
 * Builds the web rows for a query. Every model in the list is stamped with the query and returned
 * in list order. If the whole query matches the provider's URL regex, one more row that opens the
 * query as an address is appended after them.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;

import com.android.launcher3.R;
import com.welrovan.smart.androidx.search.provider.Providers;
import com.welrovan.smart.androidx.search.provider.SearchModels.SearchModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Offers every enabled web engine for the query and, when the query reads as a web address, a
 * row that visits it, first.
 */
public class WebSearchAlgo extends BaseAlgorithm<SearchModel> {

    private static final Pattern URL_PATTERN = Pattern.compile(Providers.SearchProvider.URL_REGEX);

    public WebSearchAlgo(Context context, List<SearchModel> all) {
        super(all);
    }

    @Override
    protected List<SearchModel> getQueryResults(String query) {
        final List<SearchModel> result = new ArrayList<>();
        for (SearchModel engine : list) {
            // The same model objects are reused for every query, so after a search they carry the
            // most recent query rather than copies of it.
            engine.query = query;
            result.add(engine);
        }
        // matches() requires the entire query to fit the pattern, not just a part of it.
        if (URL_PATTERN.matcher(query).matches()) {
            final SearchModel visit = new SearchModel(query, query.contains("://") ? "" : "https://", SearchModel.URL_QUERY);
            visit.setName(query, false);
            // This is a drawable resource id, not a drawable.
            visit.icon = R.drawable.ic_search_no_shadow;
            result.add(visit);
        }
        return result;
    }
}
