/*
 * Fuzzy-matches the query against each contact's normalized name, then its nickname, and only if
 * neither matched and the normalized query is longer than two characters, its normalized phone
 * number. A matched contact's score gains up to 30 from its contact count and 40 more if starred,
 * and the matches go back to BaseAlgorithm for sorting.
 */
package com.welrovan.smart.androidx.search.algorithm;

import com.welrovan.smart.androidx.search.provider.SearchModels.ContactsModel;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAlgo extends BaseAlgorithm<ContactsModel> {

    public ContactSearchAlgo(List<ContactsModel> all) {
        super(all);
    }

    @Override
    protected List<ContactsModel> getQueryResults(String query) {
        List<ContactsModel> result = new ArrayList<>();
        StringNormalizer.Result normalizedQuery = StringNormalizer.normalizeWithResult(query, false);
        if (normalizedQuery.codePoints.length == 0) return result;
        FuzzyScore fuzzy = new FuzzyScore(normalizedQuery.codePoints);
        for (ContactsModel model : list) {
            FuzzyScore.MatchInfo infoName = fuzzy.match(model.normalizedName.codePoints);
            boolean match = infoName.match;
            model.relevance = infoName.score;
            if (null != model.normalizedNickname) {
                FuzzyScore.MatchInfo infoNickName = fuzzy.match(model.normalizedNickname.codePoints);
                // The nickname score replaces the name score when the name failed or the nickname
                // scores higher.
                if (infoNickName.match && (!match || infoNickName.score > model.relevance)) {
                    match = true;
                    model.relevance = infoNickName.score;
                }
            }
            if (!match && normalizedQuery.length() > 2) {
                FuzzyScore.MatchInfo infoPhone = fuzzy.match(model.normalizedPhone.codePoints);
                match = infoPhone.match;
                model.relevance = infoPhone.score;
            }
            if (!match) continue;
            // Example: score 50, contacted 100 times and starred gives 50 + 30 + 40 = 120.
            model.relevance += Math.min(30, model.timesContacted);
            if (model.starred) model.relevance += 40;
            if (!result.add(model)) break;
        }
        return result;
    }
}
