/*
 * Builds a Result that pairs one output code point per kept input code point with the char index
 * it came from. normalizeWithResult keeps every code point, reduced to the first code point of its
 * NFD form and optionally lowercased. filter keeps the input's code points unchanged when the
 * predicate accepts them. Both fill arrays sized to the text's char count, an upper bound, and
 * Result trims them to the number filled.
 */
package com.welrovan.smart.androidx.search.utils;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.function.IntPredicate;

/**
 * Turns text into the code points a search compares: accents dropped and, unless asked to keep
 * it, case folded. It remembers where each code point came from in the text, to mark matches.
 */
public class StringNormalizer {

    /**
     * The normalized code points of a text, with the char index in the text each came from.
     */
    public static class Result {

        public final int[] codePoints;
        private final int[] mPositions;
        private final int mTextLength;

        Result(int[] codePoints, int[] positions, int count, int textLength) {
            // Copies only the first count entries. "a" followed by a surrogate-pair character is 3
            // chars but 2 code points, so count is 2 with positions [0, 1].
            this.codePoints = Arrays.copyOf(codePoints, count);
            mPositions = Arrays.copyOf(positions, count);
            mTextLength = textLength;
        }

        public int length() {
            return codePoints.length;
        }

        /**
         * The char index in the text of the code point at the index; the text's length past the
         * last one.
         */
        public int mapPosition(int index) {
            // The end index of a matched run may equal length(). It maps to the text's end, so a
            // run closing on the last code point marks through the last char.
            return index < mPositions.length ? mPositions[index] : mTextLength;
        }
    }

    public static Result normalizeWithResult(CharSequence input, boolean keepCase) {
        final String text = input.toString();
        final int[] codePoints = new int[text.length()];
        final int[] positions = new int[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            final int codePoint = text.codePointAt(i);
            // The first char of the canonical decomposition is the letter without its marks.
            final String decomposed = Normalizer.normalize(new String(Character.toChars(codePoint)), Normalizer.Form.NFD);
            // Precomposed letters lose their marks, but a mark already typed as its own code point
            // stays an entry of its own.
            final int base = decomposed.codePointAt(0);
            codePoints[count] = keepCase ? base : Character.toLowerCase(base);
            positions[count++] = i;
            i += Character.charCount(codePoint);
        }
        return new Result(codePoints, positions, count, text.length());
    }

    /**
     * The code points of the text that the filter keeps, with their positions.
     */
    static Result filter(String text, IntPredicate keep) {
        final int[] codePoints = new int[text.length()];
        final int[] positions = new int[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            if (keep.test(text.codePointAt(i))) {
                codePoints[count] = text.codePointAt(i);
                positions[count++] = i;
            }
        }
        return new Result(codePoints, positions, count, text.length());
    }
}
