/*
 * Builds the searchable model lists off the main thread, with one AsyncTask subclass each for
 * launchable apps, phone contacts and a fixed set of system-settings shortcuts. Each task holds
 * its Context through a WeakReference and returns an empty list once it is gone. When
 * doInBackground finishes, onPostExecute in LoadModels passes the list to the Provider given by
 * setProvider, also weakly held, so setProvider must be called before the task completes or the
 * result is dropped.
 */
package com.welrovan.smart.androidx.search.provider;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.search.provider.Providers.Provider;
import com.welrovan.smart.androidx.search.provider.SearchModels.AppBaseModel;
import com.welrovan.smart.androidx.search.provider.SearchModels.BaseModel;
import com.welrovan.smart.androidx.search.provider.SearchModels.ContactsModel;
import com.welrovan.smart.androidx.search.provider.SearchModels.SettingsModel;
import com.welrovan.smart.androidx.search.utils.Permission;
import com.welrovan.smart.androidx.search.utils.PhoneNormalizer;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoadModel {
    /**
     * Lists the current user's launchable activities, keeps one entry per component, sorts them by
     * title and wraps each as an app model carrying its search-exclusion flag.
     */
    public static class LoadAppModels extends LoadModels<AppBaseModel> {

        LoadAppModels(Context context) {
            super(context);
        }

        @Override
        protected ArrayList<AppBaseModel> doInBackground(Void... voids) {
            ArrayList<AppBaseModel> list = new ArrayList<>();
            Context context = this.context.get();
            if (context == null) return list;

            LauncherAppState app = LauncherAppState.getInstance(context);
            List<AppInfo> appInfos = new ArrayList<>();

            List<ComponentName> packageNames = new ArrayList<>();
            // Only the calling process's own user is queried, so activities of other profiles are
            // not listed.
            UserHandle user = android.os.Process.myUserHandle();
            IconCache iconCache = LauncherAppState.getInstance(context).getIconCache();
            List<LauncherActivityInfo> apps;
            try {
                final LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
                apps = launcherApps.getActivityList(null, user);
            }catch (Exception e){
                return list;
            }
            for (LauncherActivityInfo info : apps) {
                // Keeps the first activity seen per component name; contains scans the whole list
                // on each check.
                if (!packageNames.contains(info.getComponentName())) {
                    packageNames.add(info.getComponentName());
                    AppInfo appInfo = new AppInfo(context, info, user);
                    // The title is loaded here because the sort below reads it.
                    iconCache.getTitleAndIcon(appInfo, false);
                    appInfos.add(appInfo);
                }
            }
            // Titles are trimmed and lowercased in the default locale, and a null title counts as
            // an empty string, so it sorts first; for example " Maps" and "maps" compare equal.
            Collections.sort(appInfos, (lhs, rhs) -> {
                final String lTitle = (lhs.title == null) ? "" : ((String) lhs.title).trim().toLowerCase();
                final String rTitle = (rhs.title == null) ? "" : ((String) rhs.title).trim().toLowerCase();
                return lTitle.compareTo(rTitle);
            });
            for (AppInfo appInfo : appInfos) {
                // The exclusion flag is computed once per app at load time and handed to the
                // model's constructor.
                boolean excluded = CMMAppFilter.isExcludedSearch(context, new ComponentKey(appInfo.componentName, appInfo.user));
                AppBaseModel item = new AppBaseModel(appInfo, excluded);
                // Title and icon are fetched again from the app-state icon cache right before
                // assignName.
                app.getIconCache().getTitleAndIcon(appInfo, false);
                item.assignName();
                list.add(item);
            }
            return list;
        }
    }

    /**
     * Reads every phone row from the contacts provider, groups rows by contact lookup key,
     * attaches nicknames, then keeps a reduced set of numbers per contact.
     */
    public static class LoadContactsModels extends LoadModels<ContactsModel> {

        LoadContactsModels(Context context) {
            super(context);
        }

        @Override
        protected ArrayList<ContactsModel> doInBackground(Void... voids) {
            final long startTime = System.nanoTime();
            ArrayList<ContactsModel> list = new ArrayList<>();
            Context context = this.context.get();
            if (context == null) return list;
            // Without the contacts permission it calls askContactPermission, and this run returns
            // an empty list.
            if (!Permission.checkContactPermission(context)) {
                Permission.askContactPermission();
                return list;
            }
            Map<String, Set<ContactsModel>> contactsModelMap = new HashMap<>();
            // Rows come most-contacted first, but the list is later filled by walking a HashMap,
            // so the returned order does not follow this sort.
            Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"lookup", "times_contacted", "display_name", "data1", "starred", "is_primary", "photo_id", "account_type", "data4", "contact_id"}, null, null, "times_contacted DESC");
            if (phone != null) {
                if (phone.getCount() > 0) {
                    final int lookupKeyColumn = phone.getColumnIndex("lookup");
                    final int contactTimesContactedColumn = phone.getColumnIndex("times_contacted");
                    final int nameColumn = phone.getColumnIndex("display_name");
                    final int numberColumn = phone.getColumnIndex("data1");
                    final int starredColumn = phone.getColumnIndex("starred");
                    final int isPrimaryColumn = phone.getColumnIndex("is_primary");
                    final int photoIdColumn = phone.getColumnIndex("photo_id");
                    final int accountTypeColumn = phone.getColumnIndex("account_type");
                    final int whatsAppColumn = phone.getColumnIndex("data4");
                    // Each row is one phone number of one contact; a contact with several numbers
                    // yields several rows sharing a lookup key.
                    while (phone.moveToNext()) {
                        String lookupKey = phone.getString(lookupKeyColumn);
                        int timesContacted = phone.getInt(contactTimesContactedColumn);
                        String name = phone.getString(nameColumn);
                        String number = phone.getString(numberColumn);
                        boolean hasWhatsapp = false;
                        String accountType = phone.getString(accountTypeColumn);
                        if (accountType != null){
                            // For rows whose account type contains com.whatsapp, a non-empty data4
                            // value takes the place of the number and the row is flagged for the
                            // preference below.
                            if (accountType.contains("com.whatsapp")) {
                                hasWhatsapp = true;
                                String whatsappId = phone.getString(whatsAppColumn);
                                if (whatsappId != null && !whatsappId.isEmpty()) number = whatsappId;
                            }
                        }
                        if (number == null) number = "";
                        // Rows with a null or empty number are skipped entirely.
                        if (number.isEmpty()) continue;
                        StringNormalizer.Result normalizedNumber = PhoneNormalizer.simplifyPhoneNumber(number);
                        boolean starred = phone.getInt(starredColumn) != 0;
                        boolean isPrimary = phone.getInt(isPrimaryColumn) != 0;
                        String photoId = phone.getString(photoIdColumn);
                        Uri photo = null;
                        // The photo URI points at the Data row whose id is photo_id.
                        if (photoId != null) {
                            photo = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(photoId));
                        }

                        ContactsModel item = new ContactsModel(lookupKey, number, normalizedNumber, photo, isPrimary, timesContacted, starred, hasWhatsapp);
                        item.setName(name);
                        // A row left without a name after setName is never grouped, so it cannot
                        // appear in the result.
                        if (item.getName() != null) {
                            if (contactsModelMap.containsKey(item.lookupKey)) {
                                contactsModelMap.get(item.lookupKey).add(item);
                            } else {
                                Set<ContactsModel> items = new HashSet<>();
                                items.add(item);
                                contactsModelMap.put(item.lookupKey, items);
                            }
                        }
                    }
                }
                phone.close();
            }


            // Second pass: nickname Data rows are matched by lookup key to the contacts already
            // grouped; contacts dropped above get none.
            Cursor nickname = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data1", "lookup"}, "mimetype= ?", new String[]{"vnd.android.cursor.item/nickname"}, null);
            if (nickname != null) {
                if (nickname.getCount() > 0) {
                    final int lookupKeyColumn = nickname.getColumnIndex("lookup");
                    final int nicknameColumn = nickname.getColumnIndex("data1");
                    while (nickname.moveToNext()) {
                        String lookupKey = nickname.getString(lookupKeyColumn);
                        String nicknameText = nickname.getString(nicknameColumn);
                        if (null != nicknameText && null != lookupKey && contactsModelMap.containsKey(lookupKey)) {
                            Set<ContactsModel> contactsModels = contactsModelMap.get(lookupKey);
                            for (ContactsModel item : contactsModels) {
                                // Every number row of the contact gets the nickname; if a contact
                                // has several nickname rows, the last one read wins.
                                item.setNickname(nicknameText);
                            }
                        }
                    }
                }
                nickname.close();
            }

            // per contact: prefer a WhatsApp entry, then the primary number, else every distinct number
            for (Set<ContactsModel> items : contactsModelMap.values()) {
                boolean hasWhatsapp = false;
                for (ContactsModel model : items) {
                    // Only the first WhatsApp row in the set's iteration order is kept, and
                    // HashSet iteration order is unspecified.
                    if (model.hasWhatsApp) {
                        hasWhatsapp = true;
                        list.add(model);
                        break;
                    }
                }
                boolean primary = false;
                if (!hasWhatsapp) {
                    for (ContactsModel contact : items) {
                        // Same rule for primary rows: the first one found becomes the contact's
                        // only entry.
                        if (contact.primary) {
                            list.add(contact);
                            primary = true;
                            break;
                        }
                    }
                }
                if (!primary && !hasWhatsapp) {
                    // Fallback keeps one row per distinct phone string; rows 555-1, 555-1 and
                    // 555-2 give two entries.
                    HashSet<String> existing = new HashSet<>(items.size());
                    for (ContactsModel item : items) {
                        if (existing.contains(item.phone)) continue;
                        existing.add(item.phone);
                        list.add(item);
                    }
                }
            }
            long estimatedTime = System.nanoTime() - startTime;
            // Nanoseconds are divided down to whole milliseconds, e.g. 12,500,000 ns logs as 12.
            Log.i("time", (estimatedTime / 1000000) + " milliseconds to list contacts");
            return list;
        }
    }

    /**
     * Builds a fixed list of settings shortcuts from string resources, each opened by an intent
     * action except tethering, which names an explicit component. NFC is listed only on devices
     * with that feature, and developer options only when the system reports them enabled.
     */
    public static class LoadSettingsModels extends LoadModels<SettingsModel> {

        public LoadSettingsModels(Context context) {
            super(context);
        }

        @Override
        protected ArrayList<SettingsModel> doInBackground(Void... voids) {
            ArrayList<SettingsModel> list = new ArrayList<>();
            // A collected Context ends the task with an empty list.
            if (context.get() == null) return list;
            PackageManager packageManager = context.get().getPackageManager();
            list.add(createModel(context.get().getString(R.string.settings_airplane), Settings.ACTION_AIRPLANE_MODE_SETTINGS, R.drawable.setting_airplane));
            list.add(createModel(context.get().getString(R.string.settings_device_info), Settings.ACTION_DEVICE_INFO_SETTINGS, R.drawable.setting_info));
            list.add(createModel(context.get().getString(R.string.settings_applications), Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, R.drawable.setting_apps));
            list.add(createModel(context.get().getString(R.string.settings_connectivity), Settings.ACTION_WIRELESS_SETTINGS, R.drawable.toggle_wifi));
            list.add(createModel(context.get().getString(R.string.settings_storage), Settings.ACTION_INTERNAL_STORAGE_SETTINGS, R.drawable.setting_storage));
            list.add(createModel(context.get().getString(R.string.settings_accessibility), Settings.ACTION_ACCESSIBILITY_SETTINGS, R.drawable.setting_accessibility));
            list.add(createModel(context.get().getString(R.string.settings_battery), Intent.ACTION_POWER_USAGE_SUMMARY, R.drawable.setting_battery));
            // Tethering uses the four-argument overload: package com.android.settings and a class
            // name instead of an action.
            list.add(createModel(context.get().getString(R.string.settings_tethering), "com.android.settings", "com.android.settings.TetherSettings", R.drawable.setting_tethering));
            list.add(createModel(context.get().getString(R.string.settings_sound), Settings.ACTION_SOUND_SETTINGS, R.drawable.setting_dev));
            list.add(createModel(context.get().getString(R.string.settings_display), Settings.ACTION_DISPLAY_SETTINGS, R.drawable.setting_dev));
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                list.add(createModel(context.get().getString(R.string.settings_nfc), Settings.ACTION_NFC_SETTINGS, R.drawable.setting_nfc));
            }
            // Reads the development-settings flag, defaulting to 0 when absent, in which case the
            // entry is left out.
            if (context.get() != null && Settings.Secure.getInt(context.get().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) != 0) {
                list.add(createModel(context.get().getString(R.string.settings_dev), Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, R.drawable.setting_dev));
            }
            return list;
        }

        /**
         * Model for an explicit component; the constructor takes the class name before the
         * package.
         */
        private SettingsModel createModel(String name, String packageName, String className, int iconId) {
            SettingsModel model = new SettingsModel(className, packageName, iconId);
            assignName(model, name);
            return model;
        }

        /**
         * Model opened by an intent action alone.
         */
        private SettingsModel createModel(String name, String action, int iconId) {
            SettingsModel model = new SettingsModel(action, iconId);
            assignName(model, name);
            return model;
        }

        /**
         * Single place where settings names are set, always passing true to setName.
         */
        private void assignName(SettingsModel model, String s) {
            model.setName(s, true);
        }
    }

    /**
     * Shared base for the three loaders: subclasses build the list in doInBackground, and this
     * class delivers it on the main thread.
     */
    public abstract static class LoadModels<T extends BaseModel> extends AsyncTask<Void, Void, ArrayList<T>> {
        final WeakReference<Context> context;
        /**
         * Null until setProvider is called; held weakly so a pending task does not keep the
         * provider alive.
         */
        private WeakReference<Provider<T>> provider;

        LoadModels(Context context) {
            this.context = new WeakReference<>(context);
        }

        public void setProvider(Provider<T> provider) {
            this.provider = new WeakReference<>(provider);
        }
        @Override
        protected void onPostExecute(ArrayList<T> all) {
            super.onPostExecute(all);
            // The result is dropped when no provider was set or it has been collected; otherwise
            // loadOver receives the full list.
            if (provider != null && provider.get() != null) {
                provider.get().loadOver(all);
            }
        }

    }

}
