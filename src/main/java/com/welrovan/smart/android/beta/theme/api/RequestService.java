/*
 * Declares the asynchronous theme catalogue API. Every method takes a Context and a listener and
 * returns nothing. Its result arrives later through one of the nested callback interfaces, so
 * callers must not expect it to be ready when the call returns.
 */
package com.welrovan.smart.android.beta.theme.api;

import android.content.Context;

import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.CatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the theme catalogue: syncing it from the theme server into the local database and
 * reading themes back by mode, tag or name. Results are delivered on the main thread.
 */
public interface RequestService {

    /**
     * Mode 0 gives all themes, 1 the promoted ones, 2 the new ones, any other value the themes
     * installed on the device.
     */
    void loadTheme(Context context, int mode, IThemesLoadListener iThemesLoadListener);

    /**
     * Syncs the catalogue and reports the launcher model and the categories, or an error with the
     * installed themes.
     */
    void loadThemes(Context context, IThemeSyncListener listener);

    /**
     * Reports true when themes are available, syncing first if the database is empty.
     */
    void loadThemes(Context context, IOnResponseListener listener);

    void loadThemesOfTag(Context context, String tag, IThemesLoadListener listener);

    void loadTags(Context context, ITagsLoadListener listener);

    void searchThemeByName(Context context, String q, IThemesLoadListener listener);

    void searchTheme(Context context, String q, IThemesLoadListener listener);

    /**
     * Receives a list of themes. It serves loadTheme, loadThemesOfTag and both search methods.
     */
    interface IThemesLoadListener {
        void onResult(List<ThemeEntity> themes);
    }

    /**
     * This is the callback of the overload of loadThemes that takes a sync listener.
     */
    interface IThemeSyncListener {
        /**
         * The sync failed; fallback holds the installed themes to show instead.
         */
        void onError(String error, List<ThemeEntity> fallback);

        /**
         * Receives the launcher model and the category list that the sync produced.
         */
        void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated);
    }

    /**
     * Carries a single success flag from the overload of loadThemes that reports availability.
     */
    interface IOnResponseListener {
        void onLoadingFinish(boolean result);
    }

    /**
     * Receives the result of loadTags as two lists, one of tags and one of names.
     */
    interface ITagsLoadListener {
        void onResult(List<String> tags, List<String> names);
    }
}
