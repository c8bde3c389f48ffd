/*
 * Base for the app's settings classes. It wraps one SharedPreferences file opened at construction.
 * Each typed getter and setter has an overload that turns a string resource id into the key with
 * Context.getString. Every setter writes with apply, so disk writes happen in the background but
 * getters see the new value at once; string lists are stored as one joined string.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typed access to one SharedPreferences file. Keys are given either as a string resource id (the
 * resource's text is the key) or as the key itself. Without a file name the app's default
 * preferences file is used.
 */
public class AppSettingsBase {
    /**
     * Separates the items of a stored string list.
     */
    private static final String LIST_SEPARATOR = "%%%";

    protected final Context _context;
    private final SharedPreferences _prefs;

    public AppSettingsBase(Context context) {
        // getDefaultPreferences opens the same name, so with this constructor both refer to one
        // file.
        this(context, context.getPackageName() + "_preferences");
    }

    public AppSettingsBase(Context context, String prefs) {
        // Uses the application context when there is one, so a long-lived settings object doesn't
        // keep an activity alive.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _prefs = _context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
    }

    /**
     * The app's default preferences file, whatever file these settings use.
     */
    public SharedPreferences getDefaultPreferences() {
        // Looked up on every call; the framework returns the same instance for the same name.
        return _context.getSharedPreferences(_context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getDefaultPreferencesEditor() {
        return getDefaultPreferences().edit();
    }

    /**
     * Removes every value stored in this file, so each getter returns its default again.
     */
    public void resetSettings() {
        // Only this object's file is cleared; the default file is untouched unless it is the same
        // file.
        _prefs.edit().clear().apply();
    }

    private String key(int resId) {
        // An id that is not a string resource throws Resources.NotFoundException.
        return _context.getString(resId);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return _prefs.getBoolean(key, defaultValue);
    }

    public boolean getBool(int resId, boolean defaultValue) {
        return getBool(key(resId), defaultValue);
    }

    public void setBool(String key, boolean value) {
        // apply returns at once and writes in the background, and a getter called right afterwards
        // already sees the new value.
        _prefs.edit().putBoolean(key, value).apply();
    }

    public void setBool(int resId, boolean value) {
        setBool(key(resId), value);
    }

    public int getInt(String key, int defaultValue) {
        // Reading a key stored with a different type throws ClassCastException instead of
        // returning the default.
        return _prefs.getInt(key, defaultValue);
    }

    public int getInt(int resId, int defaultValue) {
        return getInt(key(resId), defaultValue);
    }

    public void setInt(String key, int value) {
        _prefs.edit().putInt(key, value).apply();
    }

    public void setInt(int resId, int value) {
        setInt(key(resId), value);
    }

    public long getLong(String key, long defaultValue) {
        return _prefs.getLong(key, defaultValue);
    }

    public long getLong(int resId, long defaultValue) {
        return getLong(key(resId), defaultValue);
    }

    public void setLong(String key, long value) {
        _prefs.edit().putLong(key, value).apply();
    }

    public void setLong(int resId, long value) {
        setLong(key(resId), value);
    }

    public String getString(String key, String defaultValue) {
        return _prefs.getString(key, defaultValue);
    }

    public String getString(int resId, String defaultValue) {
        return getString(key(resId), defaultValue);
    }

    public void setString(String key, String value) {
        _prefs.edit().putString(key, value).apply();
    }

    public void setString(int resId, String value) {
        setString(key(resId), value);
    }

    public float getFloat(String key, float defaultValue) {
        return _prefs.getFloat(key, defaultValue);
    }

    public void setFloat(String key, float value) {
        _prefs.edit().putFloat(key, value).apply();
    }

    /**
     * The stored items in their order, or an empty list.
     */
    public ArrayList<String> getStringList(String key) {
        String value = getString(key, "");
        ArrayList<String> list = new ArrayList<>();
        // An empty stored string gives an empty list, not a list holding one empty item.
        if (!value.isEmpty()) {
            // A stored "a%%%b" gives [a, b]; the separator has no regex meaning, so split matches
            // it literally.
            list.addAll(Arrays.asList(value.split(LIST_SEPARATOR)));
        }
        return list;
    }

    public ArrayList<String> getStringList(int resId) {
        return getStringList(key(resId));
    }

    public void setStringList(String key, List<String> value) {
        // Items must not contain the separator, or they read back split into several items. An
        // empty list is stored as "", which reads back as empty.
        setString(key, String.join(LIST_SEPARATOR, value));
    }

    public void setStringList(int resId, List<String> value) {
        setStringList(key(resId), value);
    }
}
