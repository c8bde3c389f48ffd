/*
 * Fuzzy-matches the query against each fixed settings entry's normalized name. When the name
 * fails, the same query is tried against the localized settings prefix, whose score then replaces
 * relevance; because that prefix is shared, a query matching it returns every entry, each with the
 * same score.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;

import com.android.launcher3.R;
import com.welrovan.smart.androidx.search.provider.SearchModels.SettingsModel;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SetttingsSearchAlgo extends BaseAlgorithm<SettingsModel> {
    private String settingsPrefix;
    public SetttingsSearchAlgo(Context context, List<SettingsModel> all) {
        super(all);
        // Lowercased once with Locale.ROOT; unlike the query, it is not passed through
        // StringNormalizer.
        settingsPrefix = context.getString(R.string.settings_prefix).toLowerCase(Locale.ROOT);
    }

    @Override
    protected List<SettingsModel> getQueryResults(String query) {
        List<SettingsModel> result = new ArrayList<>();
        StringNormalizer.Result normalizedQuery = StringNormalizer.normalizeWithResult(query, false);
        if (normalizedQuery.codePoints.length == 0) return result;
        FuzzyScore fuzzy = new FuzzyScore(normalizedQuery.codePoints);
        for (SettingsModel settingsModel : list) {
            FuzzyScore.MatchInfo infoName = fuzzy.match(settingsModel.normalizedName.codePoints);
            boolean match = infoName.match;
            // Relevance is written on every entry visited, matched or not.
            settingsModel.relevance = infoName.score;
            if (!match) {
                // fall back to matching the query against the common settings prefix
                FuzzyScore.MatchInfo settingInfo = fuzzy.match(settingsPrefix);
                match = settingInfo.match;
                settingsModel.relevance = settingInfo.score;
            }
            if (match && !result.add(settingsModel)) break;
        }
        return result;
    }
}
