/*
 * Drives a sectioned search result list: it builds the apps, ad, phone, contacts, settings and web
 * sections keyed by provider names, sends each query to every search section, and refreshes the
 * list once the filterable sections report back through the shared listener. Data comes from
 * DataHandler, which the adapter asks to reload when shown and reads in onLoadFinished and the
 * other load methods to reset section items. Predicted apps are stored separately and pushed into
 * the apps section only once app data has loaded, so predictions and app loads may arrive in
 * either order.
 */
package com.android.launcher3.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.launcher3.AppInfo;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.section.Section;
import com.android.launcher3.search.section.SectionedRecyclerViewAdapter;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.section.AppsSearchSection;
import com.welrovan.smart.androidx.search.section.BaseSearchSection;
import com.welrovan.smart.androidx.search.section.ContactsSearchSection;
import com.welrovan.smart.androidx.search.section.HotWordSection;
import com.welrovan.smart.androidx.search.section.PhoneDialSection;
import com.welrovan.smart.androidx.search.section.RecommendAdSection;
import com.welrovan.smart.androidx.search.section.SettingsSearchSection;
import com.welrovan.smart.androidx.search.section.WebSearchSection;
import com.welrovan.smart.androidx.search.utils.DataHandler;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRecyclerAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Static and overwritten by each constructor with the device profile's all-apps column count;
     * the span lookup reads it on every layout pass, so a newer adapter's value also applies to an
     * older adapter's lookup.
     */
    public static int MAX_COLUMN = 5;
    private static final String TAG_AD = "ads";
    private static final String TAG_HOTWORD = "hotword";
    /**
     * Tags are taken by position from the provider name list, so that list's order decides which
     * provider each section is keyed to, and it needs at least five entries or class
     * initialisation throws IndexOutOfBoundsException.
     */
    private static final List<String> KEYS = SearchFactory.Companion.getPROVIDER_NAMES_ALL();
    private static final String TAG_APPS = KEYS.get(0);
    private static final String TAG_CONTACTS = KEYS.get(1);
    private static final String TAG_SETTINGS = KEYS.get(2);
    private static final String TAG_SEARCH = KEYS.get(3);
    private static final String TAG_PHONE = KEYS.get(4);

    private final BaseSearchSection.ClickListener listener;
    private final Launcher launcher;
    private final Context appContext;
    private final GridLayoutManager mGridLayoutMgr;

    /**
     * Number of filterable sections still to report after a filter; for example three filterable
     * sections count 3, 2, 1, 0 and only the last report refreshes the list.
     */
    private transient int notifyCounter = 0;
    /**
     * True when the latest read of app data was non-empty; gates whether predicted apps may be
     * applied.
     */
    private boolean isAppLoaded = false;
    private final HashMap<ComponentKey, AppInfo> mComponentToAppMap = new HashMap<>();
    /**
     * Copy of the last non-empty prediction list, null until setPredictedApps receives data.
     */
    private List<AppInfo> predictedApps;

    GridLayoutManager getGridLayoutMgr() {
        return mGridLayoutMgr;
    }

    SearchRecyclerAdapter(Launcher launcher) {
        this.launcher = launcher;
        this.appContext = launcher.getApplicationContext();
        DeviceProfile grid = launcher.getDeviceProfile();
        grid.updateAppsViewNumCols();
        MAX_COLUMN = grid.allAppsNumCols;
        mGridLayoutMgr = new GridLayoutManager(launcher, MAX_COLUMN, GridLayoutManager.VERTICAL, false);
        mGridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The nullable lookup lets positions outside any section fall through to a
                // full-width span.
                Section section = getSectionForPositionNullable(position);
                if (section instanceof AppsSearchSection) {
                    // App items take one cell each; every other row spans the full width
                    int type = getSectionItemViewType(position);
                    return type == VIEW_TYPE_ITEM_LOADED ? 1 : MAX_COLUMN;
                }
                return MAX_COLUMN;
            }
        });
        listener = new BaseSearchSection.ClickListener() {
            @Override
            public void onFooterViewClicked(boolean mode) {
                // Any footer click refreshes the whole list, whatever the mode flag.
                SearchRecyclerAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onSectionNotify(Section section) {
                notifyCounter--;
                // Waiting for zero turns N section reports into a single notifyDataSetChanged.
                if (notifyCounter == 0) {
                    SearchRecyclerAdapter.this.notifyDataSetChanged();
                }
            }
        };
        addAllSections();
    }

    void onInit() {
    }

    public void filter(String query) {
        notifyCounter = 0;
        for (Section section : getCopyOfSectionsMap().values()) {
            if (section instanceof BaseSearchSection) {
                // Only sections that can filter are counted, yet every search section receives the
                // query, so the others see it without being waited on.
                if (section.canFilter()) {
                    notifyCounter++;
                }
                ((BaseSearchSection) section).filter(query);
            }
        }
        // An empty query refreshes at once instead of waiting for section reports.
        if (TextUtils.isEmpty(query)) {
            notifyDataSetChanged();
        }
    }

    void onHidden() {
        // Clears the ad's load time, hides it and releases it so the next onVisible starts it
        // afresh.
        RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
        if (adSection != null) {
            adSection.adLoadTime = 0;
            adSection.setVisible(false);
            adSection.releaseAd();
        }
        Section section = getSection(TAG_HOTWORD);
        if (section instanceof HotWordSection) {
            ((HotWordSection) section).onHidden();
        }
        notifyDataSetChanged();
    }

    void onVisible() {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Section> entry : getCopyOfSectionsMap().entrySet()) {
            // A section is reloaded only when it asks to be and its provider is enabled; section
            // tags double as provider names for DataHandler.
            if (entry.getValue().shouldReload() && DataHandler.get(appContext).isEnabled(entry.getKey())) {
                keys.add(entry.getKey());
            }
        }

        Section adSection = getSection(TAG_AD);
        if (adSection instanceof RecommendAdSection) {
            RecommendAdSection recommendAdSection = (RecommendAdSection) adSection;
            recommendAdSection.adLoadTime = 0;
            recommendAdSection.onShow();
            recommendAdSection.invalidateVisibility();
        }
        Section hotwordSection = getSection(TAG_HOTWORD);
        if (hotwordSection instanceof HotWordSection) {
            ((HotWordSection) hotwordSection).onVisible();
        }
        // With nothing to reload, the apps section is filled from already loaded data without a
        // forced refresh; otherwise DataHandler reloads the collected providers.
        if (keys.isEmpty()) {
            addOrUpdateAppsSection(false);
        } else {
            DataHandler.get(appContext).reload(keys);
        }
        notifyDataSetChanged();
    }

    private void addAllSections() {
        // Each section gets its title, an empty starting list where it takes one, and the shared
        // listener through which it reports filter completion.
        addSection(TAG_APPS, new AppsSearchSection(launcher, appContext.getString(R.string.search_section_apps), new ArrayList<>(), listener));
        addSection(TAG_AD, new RecommendAdSection(launcher, appContext.getString(R.string.search_section_ad), listener));
        addSection(TAG_PHONE, new PhoneDialSection(launcher, appContext.getString(R.string.search_section_phone), listener));
        addSection(TAG_CONTACTS, new ContactsSearchSection(launcher, appContext.getString(R.string.search_section_contacts), new ArrayList<>(), listener));
        addSection(TAG_SETTINGS, new SettingsSearchSection(launcher, appContext.getString(R.string.search_section_settings), new ArrayList<>(), listener));
        addSection(TAG_SEARCH, new WebSearchSection(launcher, appContext.getString(R.string.search_section_web), new ArrayList<>(), listener));
    }

    /**
     * Each section is reset only when its data is non-empty or its provider is off, so an empty
     * load keeps the items a section already had.
     */
    void onLoadFinished() {
        Section section = getSection(TAG_APPS);
        List<SearchModels.AppBaseModel> apps = DataHandler.get(appContext).getAllApps();
        // Recomputed from this read, so an empty app list also blocks later prediction updates.
        isAppLoaded = apps.size() > 0;
        if (section instanceof AppsSearchSection && isAppLoaded) {
            ((AppsSearchSection) section).resetDataList(apps);
        }
        // Predictions stored before apps loaded are applied here without their own refresh, since
        // the list is refreshed at the end.
        if (isAppLoaded && predictedApps != null) {
            updateAppSuggestion(false);
        }

        section = getSection(TAG_CONTACTS);
        List<SearchModels.ContactsModel> contacts = DataHandler.get(appContext).getAllContacts();
        // For example, contacts enabled but returning nothing keeps the old items, while contacts
        // disabled resets the section to the empty list.
        if (section instanceof ContactsSearchSection && (contacts.size() > 0 || !DataHandler.get(appContext).isEnabled(TAG_CONTACTS))) {
            ((ContactsSearchSection) section).resetDataList(contacts);
        }

        section = getSection(TAG_AD);
        // Ad visibility is recomputed after each load.
        if (section instanceof RecommendAdSection) {
            ((RecommendAdSection) section).invalidateVisibility();
        }

        List<SearchModels.SettingsModel> settings = DataHandler.get(appContext).getSettings();
        section = getSection(TAG_SETTINGS);
        if ((settings.size() > 0 || !DataHandler.get(appContext).isEnabled(TAG_SETTINGS)) && section instanceof SettingsSearchSection) {
            ((SettingsSearchSection) section).resetDataList(settings);
        }

        List<SearchModels.SearchModel> searchModels = DataHandler.get(appContext).getSearchModels();
        section = getSection(TAG_SEARCH);
        if (section instanceof WebSearchSection && (searchModels.size() > 0 || !DataHandler.get(appContext).isEnabled(TAG_SEARCH))) {
            ((WebSearchSection) section).resetDataList(searchModels);
        }
        notifyDataSetChanged();
    }

    void addOrUpdateAppsSection(boolean refresh) {
        Section section = getSection(TAG_APPS);
        if (section instanceof AppsSearchSection) {
            // App data is read only when the section is empty or a refresh is forced; an empty
            // read leaves the current items in place.
            if (section.getRealItemsTotal() == 0 || refresh) {
                List<SearchModels.AppBaseModel> apps = DataHandler.get(appContext).getAllApps();
                isAppLoaded = apps.size() > 0;
                if (isAppLoaded) {
                    ((AppsSearchSection) section).resetDataList(apps);
                }
            }
            if (predictedApps != null) {
                updateAppSuggestion(false);
            }
        } else Log.e("section", (section != null) + " " + isAppLoaded);
        // Without refresh the caller must notify; onVisible does so right after calling this.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    void createOrUpdateAppsSection() {
        Section section = getSection(TAG_APPS);
        List<SearchModels.AppBaseModel> apps = DataHandler.get(appContext).getAllApps();
        isAppLoaded = apps.size() > 0;
        // A missing section is created with the loaded list even if it is empty, whereas an
        // existing one is reset only with non-empty data.
        if (section == null) {
            addSection(TAG_APPS, new AppsSearchSection(launcher,
                    appContext.getString(R.string.search_section_apps), apps, listener));
        } else if (section instanceof AppsSearchSection && isAppLoaded) {
            ((AppsSearchSection) section).resetDataList(apps);
        }
        notifyDataSetChanged();
        // Predictions are applied after the refresh and without a notify of their own.
        if (isAppLoaded && predictedApps != null) {
            updateAppSuggestion(false);
        }
    }

    String getSectionName(int position) {
        // Positions past the last section yield an empty title instead of an exception, as do
        // sections that are not search sections.
        try {
            Section section = getSectionForPosition(position);
            if (section instanceof BaseSearchSection) {
                return ((BaseSearchSection) section).getTitle();
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return "";
    }

    void setPredictedApps(List<AppInfo> apps) {
        // An empty prediction list is ignored, so earlier predictions stay in effect.
        if (apps.size() == 0) {
            return;
        }
        // Copied so later changes to the caller's list do not reach the adapter.
        predictedApps = new ArrayList<>();
        predictedApps.addAll(apps);

        // Before apps load, predictions are only stored; the load methods apply them later.
        if (!isAppLoaded) {
            return;
        }
        updateAppSuggestion(true);
    }

    private void updateAppSuggestion(boolean update) {
        Section section = getSection(TAG_APPS);
        if (section instanceof AppsSearchSection) {
            if (predictedApps.size() > 0) {
                // Refreshes only when the section reports a change and the caller asked for an
                // update.
                if (((AppsSearchSection) section).setPredictedApps(predictedApps) && update) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    void onDestroy() {
        RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
        if (adSection != null) {
            adSection.releaseAd();
        }

        // Disconnects every DataHandler provider after releasing the ad.
        DataHandler.get(appContext).disconnectAll();
    }

    void reloadContacts() {
        RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
        if (adSection != null) {
            // notNow is set before recomputing visibility so the new visibility takes it into
            // account.
            adSection.notNow = true;
            adSection.invalidateVisibility();
        }
        // Only the contacts provider is reloaded.
        DataHandler.get(appContext).reload(Collections.singletonList(TAG_CONTACTS));
    }

    void resetContactsSection() {
        Section contactsSection = getSection(TAG_CONTACTS);
        List<SearchModels.ContactsModel> contacts = DataHandler.get(appContext).getAllContacts();
        // With contacts, the section is created or reset; with none, its items stay and the ad
        // section is shown if it allows.
        if (contacts.size() > 0) {
            if (contactsSection == null) {
                addSection(TAG_CONTACTS, new ContactsSearchSection(launcher,
                        appContext.getString(R.string.search_section_contacts), contacts, listener));
            } else {
                ((ContactsSearchSection) contactsSection).resetDataList(contacts);
            }
        } else {
            RecommendAdSection adSection = (RecommendAdSection) getSection(TAG_AD);
            if (adSection != null && adSection.canVisible()) {
                adSection.setVisible(true);
            }
        }
        notifyDataSetChanged();
    }
}
