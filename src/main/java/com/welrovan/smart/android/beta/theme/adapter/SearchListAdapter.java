/*
 * Feeds a search dropdown, showing each SearchItem's name with an icon chosen by isTag. Its filter
 * fuzzy-matches the normalized query against each item's pre-normalized name and keeps only
 * positive scores, sorted by falling relevance. It then swaps them into the adapter's list in one
 * notification. The filtering step also stores a FuzzyScore in the fuzzyScore field, which getView
 * later reads to bold the matched characters. An empty query clears both the results and the
 * highlighting.
 */
package com.welrovan.smart.android.beta.theme.adapter;

import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.welrovan.smart.android.beta.theme.R;
import com.welrovan.smart.android.beta.theme.SearchThemeActivity;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.android.beta.theme.utils.SearchItem;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to display search results.
 */
public class SearchListAdapter extends ArrayAdapter<SearchItem> {
    /**
     * A separate copy of the constructor list, since publishResults clears and refills the
     * adapter's own list; filtering always starts from this copy.
     */
    private final List<SearchItem> mOriginalValues;
    private Filter filter = null;
    /**
     * Highlighting matcher for the current query, written during filtering and read by
     * displayHighlighted; null when the query is empty or normalizes to nothing.
     */
    private FuzzyScore fuzzyScore;

    /**
     * Filters the original items by fuzzy match against the query.
     */
    private class ArrayFilter extends Filter {
        private final Object mLock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null or empty query publishes an empty list with count 0, so the dropdown empties
            // and publishResults invalidates.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    fuzzyScore = null;
                    ArrayList<SearchItem> list = new ArrayList<>();
                    results.values = list;
                    results.count = 0;
                }
            } else {
                final String prefixString = prefix.toString();
                final ArrayList<SearchItem> values;
                synchronized (mLock) {
                    // Search over a snapshot copy taken under the lock rather than over the
                    // original list directly.
                    values = new ArrayList<>(mOriginalValues);
                }
                List<SearchItem> newValues;
                synchronized (mLock) {
                    newValues = search(prefixString, values);
                }
                results.values = newValues;
                results.count = newValues.size();
                // The highlighting matcher is built with the extra true argument, unlike the
                // one-argument matcher used for scoring in search.
                StringNormalizer.Result queryNormalized = StringNormalizer.normalizeWithResult(prefixString, false);
                if (queryNormalized.codePoints.length > 0) {
                    fuzzyScore = new FuzzyScore(queryNormalized.codePoints, true);
                } else {
                    fuzzyScore = null;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                List<SearchItem> newValues = (List<SearchItem>) results.values;

                // Auto-notify is turned off so clear and addAll do not each fire a change. A
                // single notify follows, and auto-notify is switched back on afterwards.
                setNotifyOnChange(false);
                clear();
                addAll(newValues);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
                setNotifyOnChange(true);
            }
        }
    }

    public SearchListAdapter(final SearchThemeActivity context, final List<SearchItem> objects) {
        super(context, android.R.layout.simple_dropdown_item_1line, objects);
        mOriginalValues = new ArrayList<>(objects);
    }

    /**
     * Bolds each matched sequence of the normalized name. mapPosition maps its bounds back to
     * positions in the source text, which normalization may have shifted. Returns true only when a
     * highlight was applied. The field is read once into a local, so a filter run that replaces it
     * cannot change the matcher partway through.
     */
    protected boolean displayHighlighted(StringNormalizer.Result queryNormalized, String source, TextView tv) {
        FuzzyScore fuzzyScore = this.fuzzyScore;
        if (fuzzyScore == null) {
            tv.setText(source);
            return false;
        }
        FuzzyScore.MatchInfo match = fuzzyScore.match(queryNormalized.codePoints);
        if (match.match) {
            SpannableString spanText = new SpannableString(source);
            for (Pair<Integer, Integer> nameSeq :
                    match.getMatchedSequences()) {
                StyleSpan highlightSpan = new StyleSpan(Typeface.BOLD);
                spanText.setSpan(highlightSpan, queryNormalized.mapPosition(nameSeq.first),
                        queryNormalized.mapPosition(nameSeq.second),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tv.setText(spanText);
            return true;
        } else {
            tv.setText(source);
            return false;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The base view comes from simple_dropdown_item_1line; the instanceof check guards the
        // cast before highlighting and setting the end icon.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            SearchItem item = getItem(position);
            TextView tv = (TextView) view;
            displayHighlighted(item.queryNormalized, item.name, tv);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, item.isTag ? R.drawable.ic_tag : R.drawable.ic_launch, 0
            );
        }
        return view;
    }

    /**
     * Gets the filter.
     *
     * @return the filter
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    /**
     * The matched relevance is written onto each SearchItem itself, so an item's relevance
     * reflects the last search that matched it. A query that normalizes to no code points returns
     * an empty list.
     */
    private List<SearchItem> search(String constraint, List<SearchItem> objects) {
        List<SearchItem> list = new ArrayList<>();

        StringNormalizer.Result queryNormalized = StringNormalizer.normalizeWithResult(constraint, false);

        if (queryNormalized.codePoints.length == 0) {
            return list;
        }

        FuzzyScore fuzzyScore = new FuzzyScore(queryNormalized.codePoints);

        for (SearchItem v : objects) {
            StringNormalizer.Result name = v.queryNormalized;

            FuzzyScore.MatchInfo matchInfo = fuzzyScore.match(name.codePoints);

            if (matchInfo.match && matchInfo.score > 0) {
                v.relevance = matchInfo.score;
                list.add(v);
            }
        }

        // Both branches order by falling relevance: scores 5, 12, 7 come out as 12, 7, 5. On API
        // levels above M, List.sort is tried first, and if it throws, the Collections.sort
        // comparator is used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                list.sort(Comparator.comparingInt(a -> -a.relevance));
            } catch (Exception ignored) {
                Collections.sort(list, (a, b) ->
                {
                    int res = 0;
                    // Integer.compare is used on KITKAT and later, and the manual branches give
                    // the same -1/0/1 result below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        res = Integer.compare(a.relevance, b.relevance);
                    } else if (a.relevance > b.relevance) {
                        res = 1;
                    } else if (a.relevance < b.relevance) {
                        res = -1;
                    }

                    // Highest relevance first, as on the path above.
                    if (res != 0)
                        return -res;

                    // Items with equal relevance are ordered by their hash codes.
                    return a.hashCode() - b.hashCode();
                });
            }
        } else {
            Collections.sort(list, (a, b) ->
            {
                int res = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    res = Integer.compare(a.relevance, b.relevance);
                } else if (a.relevance > b.relevance) {
                    res = 1;
                } else if (a.relevance < b.relevance) {
                    res = -1;
                }

                if (res != 0)
                    return -res;

                return a.hashCode() - b.hashCode();
            });
        }

        return list;
    }

}
