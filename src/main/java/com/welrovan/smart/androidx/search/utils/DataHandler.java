/*
 * Holds the search providers as one object per process, built on the application context.
 * connectAll builds four providers and pairs them by index with PROVIDER_NAMES_ALL, so the name
 * list must follow the array order: apps, contacts, settings, search. It keeps only the enabled
 * ones, listens for LOAD_OVER, broadcasts START_LOAD, and then starts each provider. Each
 * LOAD_OVER triggers a check of every connected provider, and FULL_LOAD_OVER goes out once all
 * report loaded. The getters read providers by the same index and return an empty list when a
 * provider is not connected.
 */
package com.welrovan.smart.androidx.search.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.androidx.search.provider.Providers;
import com.welrovan.smart.androidx.search.provider.Providers.IProvider;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the search pane's data providers (apps, contacts, settings, web search) for the whole
 * process. The search pane connects them when it opens; after a theme change they are
 * disconnected so that the next search loads app icons and labels afresh. Only the providers
 * the search settings leave on are connected. It broadcasts START_LOAD when loading starts and
 * FULL_LOAD_OVER once every connected provider has loaded.
 */
public class DataHandler {

    /**
     * This is written only inside the class lock in get.
     */
    private static DataHandler sInstance;

    private final Context mContext;

    /**
     * The connected providers by their names in SearchFactory.
     */
    private final Map<String, IProvider> mProviders = new LinkedHashMap<>();

    /**
     * Every LOAD_OVER rechecks all providers, so the order in which they finish does not matter.
     * With two connected and only one loaded, the check returns early, and the second provider's
     * broadcast sends FULL_LOAD_OVER. With none connected, the loop passes at once and
     * FULL_LOAD_OVER is sent.
     */
    private final BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (IProvider provider : mProviders.values()) {
                if (!provider.isLoaded()) {
                    return;
                }
            }
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(IProvider.FULL_LOAD_OVER));
        }
    };

    public static DataHandler get(Context context) {
        // The class lock ensures two threads calling get at once cannot build two instances.
        synchronized (DataHandler.class) {
            if (sInstance == null) {
                sInstance = new DataHandler(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private DataHandler(Context context) {
        mContext = context;
    }

    /**
     * Whether the user keeps the provider of that name on ("enable-" search settings, on by
     * default).
     */
    public boolean isEnabled(String key) {
        // A missing key reads as true, so every provider is on until the user turns it off.
        return SearchSettings.get(mContext).getDefaultPreferences().getBoolean("enable-" + key, true);
    }

    /**
     * Connects the enabled providers, which start loading. Does nothing while connected.
     */
    public void connectAll() {
        if (!mProviders.isEmpty()) {
            return;
        }
        final List<String> names = SearchFactory.Companion.getPROVIDER_NAMES_ALL();
        final IProvider[] providers = {new Providers.AppProvider(), new Providers.ContactsProvider(),
                new Providers.SettingsProvider(), new Providers.SearchProvider()};
        for (int i = 0; i < providers.length; i++) {
            // Index i pairs names.get(i) with providers[i]. A provider that is turned off is built
            // but never stored.
            if (isEnabled(names.get(i))) {
                mProviders.put(names.get(i), providers[i]);
            }
        }
        // The receiver is registered before any provider starts, so a LOAD_OVER sent during init
        // is not missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLoadReceiver, new IntentFilter(IProvider.LOAD_OVER));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(IProvider.START_LOAD));
        for (IProvider provider : mProviders.values()) {
            provider.init(mContext);
        }
    }

    /**
     * Destroys the connected providers. Only the search pane connects providers, so until it has
     * been opened there are none and this does nothing.
     */
    public void disconnectAll() {
        if (mProviders.isEmpty()) {
            return;
        }
        // The receiver is unregistered before the providers are destroyed, so no further LOAD_OVER
        // is counted.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoadReceiver);
        for (IProvider provider : mProviders.values()) {
            provider.onDestroy();
        }
        // An empty map lets the next connectAll build fresh providers.
        mProviders.clear();
    }

    /**
     * Loads the connected providers of those names again.
     */
    public void reload(List<String> names) {
        // START_LOAD is broadcast even when none of the names are connected.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(IProvider.START_LOAD));
        for (String name : names) {
            if (mProviders.containsKey(name)) {
                // Names that are not connected are skipped.
                mProviders.get(name).reload();
            }
        }
    }

    public List<SearchModels.AppBaseModel> getAllApps() {
        final IProvider apps = mProviders.get(SearchFactory.Companion.getPROVIDER_NAMES_ALL().get(0));
        // Index 0 must name the apps provider, or the cast fails. When apps are off, a new empty
        // list is returned.
        return apps == null ? new ArrayList<>() : ((Providers.AppProvider) apps).getAllApps();
    }

    public List<SearchModels.ContactsModel> getAllContacts() {
        return getModels(1);
    }

    public List<SearchModels.SettingsModel> getSettings() {
        return getModels(2);
    }

    public List<SearchModels.SearchModel> getSearchModels() {
        return getModels(3);
    }

    @SuppressWarnings("unchecked")
    private <T extends SearchModels.BaseModel> List<T> getModels(int index) {
        final IProvider provider = mProviders.get(SearchFactory.Companion.getPROVIDER_NAMES_ALL().get(index));
        // A copy is returned so callers cannot change the provider's list. The unchecked cast
        // relies on the index matching the model type; for example, index 1 must give contacts.
        return provider == null ? new ArrayList<>() : new ArrayList<>((List<T>) provider.getModels());
    }
}
