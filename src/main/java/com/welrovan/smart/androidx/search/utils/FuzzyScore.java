/*
 * Scores a query against one candidate text. Text given as characters is first normalized with
 * case folded, so the pattern must hold folded, accent-free code points or its capitals never
 * match. Matching is greedy: each pattern code point takes the first fitting text position, and no
 * other placement is tried. Matched indices count normalized code points, and
 * StringNormalizer.Result.mapPosition turns them into char indices of the text.
 */
package com.welrovan.smart.androidx.search.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches a query's code points against a text's, in order but not necessarily side by side
 * ("wfi" matches "wi-fi"), and scores the match: higher for letters that follow each other, for
 * letters that start words and for a match from the text's start. In initials mode only the
 * first letters of words can match.
 */
public class FuzzyScore {

    private static final int MATCH_BONUS = 10;
    private static final int ADJACENT_BONUS = 15;
    private static final int WORD_START_BONUS = 20;
    private static final int TEXT_START_BONUS = 10;

    private final int[] mPattern;
    private final boolean mInitialsOnly;

    public FuzzyScore(int[] pattern) {
        this(pattern, false);
    }

    public FuzzyScore(int[] pattern, boolean initialsOnly) {
        mPattern = pattern;
        mInitialsOnly = initialsOnly;
    }

    public MatchInfo match(CharSequence text) {
        return match(StringNormalizer.normalizeWithResult(text, false).codePoints);
    }

    public MatchInfo match(int[] text) {
        final MatchInfo info = new MatchInfo();
        int p = 0;
        int score = 0;
        // Starts at -2 so the first match, even at index 0, never earns the adjacency bonus.
        int last = -2;
        for (int i = 0; i < text.length && p < mPattern.length; i++) {
            final boolean wordStart = i == 0 || !Character.isLetterOrDigit(text[i - 1]);
            if ((mInitialsOnly && !wordStart) || text[i] != mPattern[p]) {
                continue;
            }
            // For "wfi" in "wi-fi": w at 0 scores 10 + 20 + 10 = 40, f at 3 (after '-') scores 10
            // + 20 = 30, and i at 4 scores 10 + 15 = 25. That makes 95, less the length gap of 2,
            // for 93.
            score += MATCH_BONUS + (last == i - 1 ? ADJACENT_BONUS : 0) + (wordStart ? WORD_START_BONUS : 0)
                    + (i == 0 ? TEXT_START_BONUS : 0);
            info.mMatched.add(i);
            last = i;
            p++;
        }
        // An empty pattern never matches. A match keeps a score of at least 1 after the length
        // penalty, so 0 always means no match.
        info.match = mPattern.length > 0 && p == mPattern.length;
        // Of two matches, the one in the shorter text is the closer.
        info.score = info.match ? Math.max(1, score - (text.length - mPattern.length)) : 0;
        return info;
    }

    public static class MatchInfo {

        public boolean match;
        public int score;
        private final List<Integer> mMatched = new ArrayList<>();

        /**
         * The matched runs of the text, as (first index, index after the last).
         */
        public List<Pair<Integer, Integer>> getMatchedSequences() {
            final List<Pair<Integer, Integer>> sequences = new ArrayList<>();
            for (int i = 0; i < mMatched.size(); ) {
                // Grows the run while indices climb by one: matched [0, 3, 4] gives (0, 1) and (3,
                // 5).
                int end = i + 1;
                while (end < mMatched.size() && mMatched.get(end) == mMatched.get(end - 1) + 1) {
                    end++;
                }
                sequences.add(new Pair<>(mMatched.get(i), mMatched.get(end - 1) + 1));
                i = end;
            }
            return sequences;
        }
    }
}
