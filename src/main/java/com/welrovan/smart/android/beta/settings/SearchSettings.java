/*
 * Stores search-screen preferences in the "_search_settings" store, behind a shared instance that
 * is created on first use. get(Context) creates the instance when there is none, while get() only
 * returns what exists, so get() yields null until some caller has passed a Context. Each getter
 * reads a string key with a default, and its setter writes the same key, so both strings must
 * match.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SearchSettings extends AppSettingsBase {
    private static SearchSettings _instance;

    private SearchSettings(Context c) {
        super(c, "_search_settings");
    }

    /**
     * Returns null if get(Context) has not run yet.
     */
    public static SearchSettings get() {
        return _instance;
    }

    /**
     * The instance keeps the Context from the first call and ignores the Context of any later
     * call.
     */
    public static SearchSettings get(Context c) {
        if (_instance == null)
            _instance = new SearchSettings(c);
        return _instance;
    }

    public boolean isTagVisible() {
        return getBool("tags-visible", true);
    }

    public void setTagVisible(boolean v) {
        setBool("tags-visible", v);
    }

    public boolean isHideIcon() {
        return getBool("icons-hide", false);
    }

    public void setHideIcon(boolean v) {
        setBool("icons-hide", v);
    }

    public boolean isEnabledAppHistory() {
        return getBool("enable-app-history", false);
    }

    public void setEnabledAppHistory(boolean v) {
        setBool("enable-app-history", v);
    }

    public boolean hideHistory() {
        return getBool("history-hide", false);
    }

    public void setHideHistory(boolean v) {
        setBool("history-hide", v);
    }

    public boolean onClickHistoryEnabled() {
        return getBool("history-onclick", false);
    }

    public void setOnClickHistoryEnabled(boolean v) {
        setBool("history-onclick", v);
    }

    /**
     * Defaults to on when nothing is stored, like the tag, keyboard-on-start and icon-display
     * flags.
     */
    public boolean isEnabledKeyboardWorkaround() {
        return getBool("enable-keyboard-workaround", true);
    }

    public void setIsEnabledKeyboardWorkaround(boolean v) {
        setBool("enable-keyboard-workaround", v);
    }

    public boolean displayKeyboardOnStart() {
        return getBool("display-keyboard", true);
    }

    public boolean showWhatsApp() {
        return getBool("show-whatsapp-icon", true);
    }

    public void setShowWhatsApp(boolean v) {
        setBool("show-whatsapp-icon", v);
    }


    public void setDisplayKeyboardOnStart(boolean v) {
        setBool("display-keyboard", v);
    }

    /**
     * Falls back to 5 results when no count is stored.
     */
    public int maxSearchResult() {

        return getInt("number-of-display-elements", 5);
    }

    /**
     * The getter and setter share this name and differ only by the argument; with nothing stored
     * the order is "recency".
     */
    public String searchHistoryOrder() {
        return getString("history-mode", "recency");
    }

    public void searchHistoryOrder(String v) {
        setString("history-mode", v);
    }


    public ArrayList<String> excludeAppInSearch() {

        return getStringList("excluded-apps-list");
    }

    /**
     * Overloads the reader above and writes the list under the same "excluded-apps-list" key.
     */
    public void excludeAppInSearch(List<String> v) {

        setStringList("excluded-apps-list", v);
    }

}
