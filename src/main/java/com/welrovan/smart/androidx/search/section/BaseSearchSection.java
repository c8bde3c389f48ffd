/*
 * The base of every search section. allList holds everything the section can search, and
 * filteredList holds what is shown. filter records the query, builds a FuzzyScore used for
 * highlighting, and starts the algorithm. The callback drops results for any query that is no
 * longer the latest, trims the rest to getMax, sets visibility, and notifies the listener.
 * getContentItemsTotal further caps the number of rows through maxVisibleItems. displayHighlighted
 * turns fuzzy matches into bold spans. Subclasses supply the algorithm, the caps, the launch
 * action and the row binding.
 */
package com.welrovan.smart.androidx.search.section;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.section.Section;
import com.android.launcher3.search.section.SectionParameters;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the search pane under its title: the models its algorithm finds for the query,
 * best first, shown only when there are any. A query's results arrive on the main thread, and the
 * section then tells its click listener, which refreshes the list.
 */
public abstract class BaseSearchSection<T extends SearchModels.BaseModel> extends Section {

    /**
     * Told when the list must be drawn again.
     */
    public interface ClickListener {
        void onFooterViewClicked(boolean mode);

        /**
         * The section has its results for the query.
         */
        void onSectionNotify(Section section);
    }

    /**
     * The section's title row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.section_title);
        }
    }

    protected final Launcher mLauncher;
    protected final ClickListener clickListener;

    /**
     * The models shown for the query.
     */
    protected final List<T> filteredList = new ArrayList<>();

    /**
     * Every model the section searches.
     */
    protected final List<T> allList = new ArrayList<>();

    private final String mTitle;
    private final BaseAlgorithm<T> mAlgorithm;
    /**
     * The query starts empty, so a resetDataList call before any typing does not search again.
     */
    private String mQuery = "";
    /**
     * This is null whenever no query is active, and displayHighlighted then makes nothing bold.
     */
    private FuzzyScore mQueryScore;

    public BaseSearchSection(Launcher launcher, String title, List<T> all, SectionParameters parameters,
                             ClickListener clickListener) {
        super(parameters);
        mLauncher = launcher;
        mTitle = title;
        this.clickListener = clickListener;
        allList.addAll(all);
        // getAlgorithm is called during construction, before subclass fields are initialized.
        // Implementations may use mLauncher, but not their own fields. The algorithm receives
        // allList itself, not the caller's list.
        mAlgorithm = getAlgorithm(allList);
        // The section stays hidden until a query returns results.
        setVisible(false);
    }

    /**
     * The search over the models, or null for a section that searches nothing.
     */
    protected abstract BaseAlgorithm<T> getAlgorithm(List<T> items);

    /**
     * The most results kept for a query; -1 keeps all.
     */
    protected abstract int getMax();

    /**
     * Opens what the model stands for; the view is its row.
     */
    protected abstract void launch(T model, View itemView);

    /**
     * The most rows shown; -1 shows all.
     */
    protected int maxVisibleItems() {
        return -1;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The models to search from now on. Resetting drops the results of a search still on its way,
     * so a query typed already is searched again in the new models.
     */
    public void resetDataList(List<T> all) {
        allList.clear();
        allList.addAll(all);
        if (mAlgorithm != null) {
            // The algorithm is reset with the caller's list, not with allList.
            mAlgorithm.reset(all);
            // An empty query needs no new search, because it shows nothing.
            if (!TextUtils.isEmpty(mQuery)) {
                filter(mQuery);
            }
        }
    }

    @Override
    public int getContentItemsTotal() {
        // With a cap of 3 and 10 results, 3 rows show; with -1, all 10 show.
        return maxVisibleItems() < 0 ? filteredList.size() : Math.min(maxVisibleItems(), filteredList.size());
    }

    @Override
    public int getRealItemsTotal() {
        // This counts every model, not only the shown ones.
        return allList.size();
    }

    /**
     * Searches for the query; an empty one hides the section at once. Results of a query
     * typed over before they arrive are dropped.
     */
    public void filter(String query) {
        mQuery = query;
        // A null algorithm means the section never searches. Sections that show content anyway
        // override filter.
        if (TextUtils.isEmpty(query) || mAlgorithm == null) {
            filteredList.clear();
            mQueryScore = null;
            setVisible(false);
            return;
        }
        // The score is built once per query, so every bound row reuses it for highlighting.
        mQueryScore = new FuzzyScore(StringNormalizer.normalizeWithResult(query, false).codePoints);
        mAlgorithm.doSearch(query, (searched, items) -> {
            // Stale results are dropped. For example, if "ab" is typed and then "abc" before the
            // first search returns, the "ab" callback finds mQuery set to "abc" and does nothing.
            if (!searched.equals(mQuery)) {
                return;
            }
            filteredList.clear();
            // With getMax 5 and 8 items, the first 5 are kept. addAll copies them out of the
            // subList view.
            filteredList.addAll(getMax() < 0 || items.size() <= getMax() ? items : items.subList(0, getMax()));
            setVisible(!filteredList.isEmpty());
            // The listener is told only when results arrive, not on the early-return path for an
            // empty query.
            clickListener.onSectionNotify(this);
        });
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View headerView) {
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // Other holder types are left untouched.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).tvTitle.setText(mTitle);
        }
    }

    /**
     * Shows the text with the ranges (first char, char after the last) in bold.
     */
    protected void displayHighlighted(String text, List<Pair<Integer, Integer>> ranges, TextView tv) {
        final SpannableString span = new SpannableString(text);
        for (Pair<Integer, Integer> range : ranges) {
            // Empty ranges and ranges outside the text are skipped so that setSpan does not throw.
            // On a 5-character text, (2,2) and (3,10) are both skipped.
            if (range.first >= 0 && range.first < range.second && range.second <= text.length()) {
                span.setSpan(new StyleSpan(Typeface.BOLD), range.first, range.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(span);
    }

    /**
     * Shows the text with the letters the query matched, in its normalized form, in bold.
     */
    protected void displayHighlighted(StringNormalizer.Result normalized, String text, TextView tv) {
        final List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        // Without an active query or a normalized form, the text is shown plain.
        if (mQueryScore != null && normalized != null) {
            final FuzzyScore.MatchInfo match = mQueryScore.match(normalized.codePoints);
            if (match.match) {
                for (Pair<Integer, Integer> sequence : match.getMatchedSequences()) {
                    // Matched sequences are positions in the normalized code points. mapPosition
                    // translates both ends into positions in the displayed text.
                    ranges.add(new Pair<>(normalized.mapPosition(sequence.first), normalized.mapPosition(sequence.second)));
                }
            }
        }
        // The text is always set, even when there are no ranges.
        displayHighlighted(text, ranges, tv);
    }
}
