/*
 * One search suggestion, with its name normalized once in the constructor so queries are matched
 * against a form that is computed in advance.
 */
package com.welrovan.smart.android.beta.theme.utils;

import com.welrovan.smart.androidx.search.utils.StringNormalizer;

/**
 * A suggestion of the theme search: a tag or a theme's name, with its normalized form to match
 * the query against and the relevance of the last match.
 */
public class SearchItem {

    public final String name;
    public final boolean isTag;
    /**
     * Computed only from name, which is final, so it always matches the name.
     */
    public final StringNormalizer.Result queryNormalized;
    /**
     * The only mutable field; whoever ranks the suggestions overwrites it on each match.
     */
    public int relevance;

    public SearchItem(String name, boolean isTag) {
        this.name = name;
        this.isTag = isTag;
        queryNormalized = StringNormalizer.normalizeWithResult(name, false);
    }

    /**
     * A suggestion built from a name alone is a theme, not a tag.
     */
    public SearchItem(String name) {
        this(name, false);
    }

    /**
     * The text the search box takes when the suggestion is picked.
     */
    @Override
    public String toString() {
        return name;
    }
}
