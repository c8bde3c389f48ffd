/*
 * Reads a category's image URL and tag from one JSON object into two fixed fields.
 */
package com.welrovan.smart.android.beta.theme.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the theme store: its image and the tag whose themes it lists.
 * <p>
 * JSON keys: url (the image), tag.
 */
public class CatItem {

    private final String url;
    private final String tag;

    public CatItem(JSONObject json) throws JSONException {
        // If either key is missing, JSONException is thrown and no item is built.
        url = json.getString("url");
        tag = json.getString("tag");
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }
}
