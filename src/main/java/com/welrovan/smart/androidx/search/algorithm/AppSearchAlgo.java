/*
 * Filters the app models held by the base class by fuzzy-matching the normalized query against
 * each app's normalized name. Apps whose isExcluded check passes are skipped, every other app has
 * its relevance overwritten with its score, and only matching apps are returned for BaseAlgorithm
 * to sort and deliver.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;

import com.welrovan.smart.androidx.search.provider.SearchModels.AppBaseModel;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;

public class AppSearchAlgo extends BaseAlgorithm<AppBaseModel> {
    private final Context context;

    public AppSearchAlgo(Context context, List<AppBaseModel> all) {
        super(all);
        this.context = context;
    }

    @Override
    protected List<AppBaseModel> getQueryResults(String query) {
        List<AppBaseModel> result = new ArrayList<>();
        StringNormalizer.Result normalizedQuery = StringNormalizer.normalizeWithResult(query, false);
        // An empty normalized query returns no apps instead of letting everything match.
        if (normalizedQuery.codePoints.length == 0) return result;
        if (list.isEmpty()) return result;
        FuzzyScore fuzzy = new FuzzyScore(normalizedQuery.codePoints);
        for (AppBaseModel app : list) {
            if (app.isExcluded(context)) continue;
            FuzzyScore.MatchInfo infoName = fuzzy.match(app.normalizedName.codePoints);
            boolean match = infoName.match;
            app.relevance = infoName.score;
            if (match) {
                result.add(app);
            }
        }
        return result;
    }
}
