/*
 * Compares only the relevance field, ascending. Equal relevance gives 0, so a stable sort keeps
 * such models in their incoming order.
 */
package com.welrovan.smart.androidx.search.utils;

import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.Comparator;

/**
 * Orders search models by relevance, least relevant first.
 */
public class ModelComparator implements Comparator<SearchModels.BaseModel> {

    @Override
    public int compare(SearchModels.BaseModel a, SearchModels.BaseModel b) {
        return Integer.compare(a.relevance, b.relevance);
    }
}
