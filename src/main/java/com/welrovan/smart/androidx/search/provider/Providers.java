/*
 * Defines the sources that feed search results: each provider fills a model list and announces
 * completion with a local LOAD_OVER broadcast. init stores the Context and calls reload. The app,
 * contacts and settings providers cancel any running load, reset their flags and hand an AsyncTask
 * loader to initialize, which ignores requests while loading and returns an empty result when
 * hasPermission is false. The web search provider instead builds its list synchronously inside
 * reload. loadOver is where a finished list replaces models, marks the provider loaded and is
 * broadcast.
 */
package com.welrovan.smart.androidx.search.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.androidx.search.utils.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Providers {

    /* Base Provider Interface */
    public interface IProvider {

        /**
         * Action of the local broadcast that loadOver sends after each finished load, with the
         * provider's simple class name in the CLASS extra.
         */
        String LOAD_OVER = "com.welrovan.smart.android.beta.search.loader.LOAD_OVER";
        String FULL_LOAD_OVER = "com.welrovan.smart.android.beta.search.loader.FULL_LOAD_OVER";
        String START_LOAD = "com.welrovan.smart.android.beta.search.loader.START_LOAD";

        void init(Context context);

        void reload();
        boolean isLoading();
        boolean isLoaded();
        List<? extends SearchModels.BaseModel> getModels();

        /**
         * Do onDestroy recycle.
         */
        void onDestroy();

        /**
         * Checked by initialize before any loader starts; false makes the provider finish with an
         * empty, loaded result instead.
         */
        boolean hasPermission();

    }

    /*
     * BaseProvider
     * Responsible for providing basic functions which can be shared between providers
     */
    public abstract static class Provider<T extends SearchModels.BaseModel> implements IProvider {

        private static final String TAG = "Provider";


        /**
         * Loader of the current or last load, kept so onDestroy and setCancelled can cancel it.
         */
        private LoadModel.LoadModels<T> mLoader;
        /**
         * Time initialize began, subtracted in loadOver to log the load duration.
         */
        private long start;

        /**
         * Replaced as a whole by loadOver rather than edited in place; starts empty so getModels
         * works before the first load.
         */
        List<T> models = new ArrayList<>();

        protected Context context;
        protected boolean loaded = false;
        protected boolean loading = false;

        @Override
        public void onDestroy() {
            // Only an unfinished loader is cancelled, and cancel(true) may interrupt its thread;
            // the flags are cleared either way so a later init starts fresh.
            if (mLoader != null && mLoader.getStatus() != AsyncTask.Status.FINISHED) {
                mLoader.cancel(true);
            }
            loading = loaded = false;
        }

        @Override
        public void init(Context context) {
            this.context = context;

            // Every subclass starts its first load from reload, so context has to be set before
            // this call.
            reload();
        }

        /**
         * If current loader was run, cancel it.
         */
        public void setCancelled() {
            // Acts only while a load is running and unfinished; clearing loading is what lets the
            // next initialize proceed, since initialize returns early while loading is true.
            if (!isLoaded() && isLoading()) {
                loaded = loading = false;
                if (mLoader != null) {
                    mLoader.cancel(true);
                }
            }
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        /**
         * Start a loader to load provider data!
         *
         * @param loader define a loader which will run
         */
        protected final void initialize(LoadModel.LoadModels<T> loader) {
        	// A second request during a load is dropped; the reload overrides clear loading first
        	// so they are not blocked here.
        	if (loading) return;

            // Recorded before the permission check, so the empty-result path also logs a duration.
            start = System.currentTimeMillis();
        	if(!hasPermission()) {
        		loading = false;
        		// Without permission the provider still completes: models becomes empty, loaded
        		// becomes true and LOAD_OVER is sent.
        		loadOver(new ArrayList<>());
        		return;
            }

            mLoader = loader;
            // The loader receives a back-reference to this provider before it runs.
            loader.setProvider(this);
            Log.e(TAG, "initialize provider: " + getClass().getSimpleName() + " isLoading:" + loading);
            loading = true;
            loader.execute();
        }

        /**
         * The default only logs; subclasses override it to start a real load.
         */
        public void reload() {
            if (models.size() > 0)
                Log.v(TAG, "Reloading provider: " + this.getClass().getSimpleName());
        }

        @Override
        public final boolean isLoaded() {
            return loaded;
        }

        /**
         * Example: if initialize ran at 1000 ms and this runs at 1250 ms, 250ms is logged. The
         * given list becomes models directly, without a copy.
         */
        public void loadOver(List<T> list) {
            long elapsed = System.currentTimeMillis() - start;
            Log.i(TAG, "Time to load " + this.getClass().getSimpleName() + ": " + elapsed + "ms");
            loading = false;
            models = list;
            loaded = true;

            Intent intent = new Intent(LOAD_OVER);
            intent.putExtra("CLASS", getClass().getSimpleName());
            // LocalBroadcastManager delivers only within this app process; receivers tell
            // providers apart by the CLASS extra.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public List<T> getModels() {
            // A view taken before a later loadOver keeps showing the older list, because loadOver
            // replaces the field rather than the list's contents.
            return Collections.unmodifiableList(models);
        }
    }

    /* AppProvider - Provider for Apps that are installed on the device */
    public static class AppProvider extends Provider<SearchModels.AppBaseModel> {

        @Override
        public void init(Context context) {
            super.init(context);
        }

        @Override
        public void reload() {
            // Cancels an unfinished loader before a new one is started.
            setCancelled();

            // Clearing loading here lets initialize proceed even when setCancelled did nothing.
            loaded = loading = false;

            initialize(new LoadModel.LoadAppModels(context));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Returns a new list holding the same model objects, each with relevance reset to 0; the
         * reset is also seen by anyone holding those models through getModels.
         */
        public ArrayList<SearchModels.AppBaseModel> getAllApps() {
            ArrayList<SearchModels.AppBaseModel> models = new ArrayList<>(this.models.size());
            for (final SearchModels.AppBaseModel model : this.models) {
                model.relevance = 0;
                models.add(model);
            }
            return models;
        }

        @Override
        public boolean hasPermission() {
            return true;
        }
    }

    /*
     * SearchProvider - Shows the search options with a set of search queries
     */
    public static class SearchProvider extends Provider<SearchModels.SearchModel> {

        public static final String URL_REGEX = "^(?:[a-z]+://)?(?:[a-z0-9-]|[^\\x00-\\x7F])+(?:[.](?:[a-z0-9-]|[^\\x00-\\x7F])+)+.*$";
        /**
         * Insertion-ordered map from display name to query prefix; its keys decide which entries
         * reload can build.
         */
        private static final Map<String, String> searchProviderUrls = new LinkedHashMap<>();
        private static final Pattern urlPattern = Pattern.compile(URL_REGEX);
        /**
         * Names enabled when no searchenable- preference exists; reload adds to this static set
         * and never removes, so additions persist across reloads and instances.
         */
        public static Set<String> _defaultsEnabled = new HashSet<>();
        public static Map<String, Integer> _names = new HashMap<>();
        /**
         * Per-instance icon overrides by name, refilled at the start of each reload.
         */
        private final HashMap<String, Integer> iconMap = new HashMap<>();

        static {
            searchProviderUrls.put("CMM WebSearch", "cmm://");
            searchProviderUrls.put("Google", "https://encrypted.google.com/search?q=");
            searchProviderUrls.put("Play Store", "market://search?q=");
            searchProviderUrls.put("Bing", "https://www.bing.com/search?q=");
            searchProviderUrls.put("DuckDuckGo", "https://duckduckgo.com/?q=");
            searchProviderUrls.put("StartPage", "https://startpage.com/do/search?language=cat=web&query=");
            searchProviderUrls.put("Wikipedia", "https://en.wikipedia.org/wiki/");
            searchProviderUrls.put("Yahoo", "https://search.yahoo.com/search?p=");
            searchProviderUrls.put("Qwant", "https://www.qwant.com/?q=");

            _names.put("CMM WebSearch",R.string.websearch_cmm);
            _names.put("Bing",R.string.websearch_bing);
            _names.put("DuckDuckGo",R.string.websearch_duck);
            _names.put("Google",R.string.websearch_google);
            _names.put("Qwant",R.string.websearch_qwant);
            _names.put("StartPage",R.string.websearch_startpage);
            _names.put("Wikipedia",R.string.websearch_wikipedia);
            _names.put("Yahoo",R.string.websearch_yeahoo);
            _names.put("Play Store",R.string.websearch_playstore);
        }

        static {
            _defaultsEnabled.add("Google");
            _defaultsEnabled.add("Play Store");
        }

        /**
         * Reads the defaultSearchProviders array resource into a set, collapsing duplicates; it
         * does not touch _defaultsEnabled.
         */
        public static Set<String> getDefaultSearchProviders(Context context) {
            String[] defaults = context.getResources().getStringArray(R.array.defaultSearchProviders);
            return new HashSet<>(Arrays.asList(defaults));
        }

        @Override
        public void init(Context context) {
            super.init(context);
        }

        @Override
        public void reload() {
            // The list is built synchronously, so loadOver is reached within this call and loading
            // never stays true.
            loaded = loading = false;

            iconMap.clear();
            iconMap.put("Google", R.drawable.ic_super_g_shadow);
            iconMap.put("Play Store", R.drawable.ic_play);

            Set<SearchModels.SearchModel> models = new HashSet<>();

            String bestProvider = "Google";

            // With the left news feed on, CMM WebSearch is also enabled by default and becomes the
            // preferred entry instead of Google.
            if (SharedValues.ENABLE_NEWS_FEED_ON_LEFT()) {
                _defaultsEnabled.add("CMM WebSearch");
                _defaultsEnabled.add("Google");
                bestProvider = "CMM WebSearch";
            } else {
                _defaultsEnabled.add("Google");
            }

            SharedPreferences sp = SearchSettings.get().getDefaultPreferences();

            for (final String name : searchProviderUrls.keySet()) {
                // The key is searchenable- plus the name, e.g. searchenable-Bing; when it is
                // absent the default comes from _defaultsEnabled, so Bing starts off and Google
                // on.
                if (sp.getBoolean("searchenable-" + name, _defaultsEnabled.contains(name))) {
                    String url = searchProviderUrls.containsKey(name) ? searchProviderUrls.get(name) : null;
                    if (url == null) continue;

                    SearchModels.SearchModel model = new SearchModels.SearchModel("", url, SearchModels.SearchModel.SEARCH_QUERY);
                    // Every web entry starts at -500; the preferred provider is raised to -499,
                    // one above the rest.
                    model.relevance = -500;
                    model.icon = R.drawable.ic_search_no_shadow;

                    if (iconMap.containsKey(name))
                        model.icon = iconMap.get(name);

                    if (bestProvider.equals(name)) {
                        model.relevance++;
                    }

                    String modelName = name;
                    if(name.equals("CMM WebSearch")) {
                        // CMM WebSearch gets the fixed label on Web instead of a string resource.
                        modelName = "on Web";
                    } else {
                        if(_names.containsKey(name)) {
                            modelName = context.getString(_names.get(name));
                        }
                    }
                    // With normalize false the name is stored without normalizing, so normalizedName
                    // stays null for these models.
                    model.setName(modelName, false);

                    // Collected in a HashSet, so the LinkedHashMap order is not kept; SearchModel
                    // uses identity equality, so no entries merge.
                    models.add(model);
                }
            }

            loadOver(new ArrayList<>(models));
        }

        private String getProviderUrl(Set<String> providers, String name) {
            String url = null;

            for (final String provider : providers) {
                if (provider.contains(name + "|")) {
                    String[] urls = provider.split("\\|");
                    if (urls.length == 2) {
                        url = urls[1];
                        break;
                    }
                }
            }

            return url;
        }

        @Override
        public boolean hasPermission() {
            return true;
        }

    }

    /*
     * ContactsProvider - Shows the contacts of the user
     */
    public static class ContactsProvider extends Provider<SearchModels.ContactsModel> {

        private static final String TAG = "ContactsProvider";
        /**
         * Created without a Handler, so onChange runs on whatever thread delivers the
         * notification; each change starts a full reload.
         */
        private final ContentObserver cObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                Log.i(TAG, "Contacts changed, reloading provider.");
                reload();
            }
        };

        @Override
        public void reload() {
            setCancelled();

            loaded = loading = false;

            initialize(new LoadModel.LoadContactsModels(context));
        }

        @Override
        public void init(Context context) {
            super.init(context);
            // Registered only if permission is held at init; with notifyForDescendants false, only
            // notifications for the contacts URI itself trigger it.
            if (Permission.checkContactPermission(context)) {
                context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, cObserver);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters even when init never registered the observer.
            context.getContentResolver().unregisterContentObserver(cObserver);
        }

        @Override
        public boolean hasPermission() {
            // Evaluated on each initialize, so a permission granted later takes effect at the next
            // reload.
            return Permission.checkContactPermission(context);
        }
    }

    public static class SettingsProvider extends Provider<SearchModels.SettingsModel> {

        @Override
        public void init(Context context) {
            super.init(context);
        }

        @Override
        public void reload() {
            setCancelled();

            loaded = loading = false;

            initialize(new LoadModel.LoadSettingsModels(context));
        }

        @Override
        public boolean hasPermission() {
            return true;
        }

    }

}
