/*
 * Room type converters that let the List<String> fields of ThemeEntity live in TEXT columns.
 * ThemesDatabase registers them through @TypeConverters, and they convert in both directions with
 * org.json.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import androidx.room.TypeConverter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of strings in one text column as a JSON array with quoted items, for example
 * ["DARK","NEW"]. The tag queries match a quoted item with a GLOB pattern such as *"DARK"*.
 */
public class Converters {

    /**
     * A null list is stored as NULL.
     */
    @TypeConverter
    public static String saveList(List<String> list) {
        if (list == null) {
            return null;
        }
        // JSONArray quotes each string, so an empty list is stored as [] and not as NULL.
        return new JSONArray(list).toString();
    }

    /**
     * NULL or text that is not a JSON array gives an empty list, never null.
     */
    @TypeConverter
    public static List<String> restoreList(String text) {
        // The list is created up front so that every path returns a non-null list, including a
        // parse failure.
        List<String> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return list;
    }
}
