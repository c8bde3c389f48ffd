/*
 * Builds and keeps, under the object's own lock, one CacheEntry per activity and user. On the
 * first request, cacheLocked draws the activity's icon through the icon provider at the launcher's
 * large-icon density, badges it for the user and reads the label; later requests reuse that entry.
 * getTitleAndIcon copies an entry into an AppInfo, preferring a stored custom label to the entry's
 * title and a per-user fallback icon when the entry has none. clear, flush and removeIconsForPkg
 * drop entries so they are built again on the next request.
 */
package com.android.launcher3;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.UserHandle;

import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.androidx.themepack.CustomIconProvider;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Labels and icons of launchable activities, kept in memory per component and user. Icons are
 * drawn through the current theme pack (CustomIconProvider) and badged for their user. A label
 * the user gave an app stands in place of its own.
 */
public class IconCache {

    /**
     * The label and icon of one activity.
     */
    public static class CacheEntry {
        public Bitmap icon;
        public CharSequence title = "";
        public CharSequence contentDescription = "";
    }

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final CustomIconProvider mIconProvider;
    private final int mIconDpi;

    /**
     * Keyed by component and user, so one component under two users gets two entries, each icon
     * badged for its own user.
     */
    private final HashMap<ComponentKey, CacheEntry> mCache = new HashMap<>();
    private final HashMap<UserHandle, Bitmap> mDefaultIcons = new HashMap<>();

    /**
     * The labels the user gave apps, by the apps' ComponentKey strings.
     */
    private final SharedPreferences mCustomLabels;

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mIconProvider = new CustomIconProvider(context);
        // One density for every themed icon request, so the size of a cached bitmap never depends
        // on which caller asked for it.
        mIconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconDensity();
        mCustomLabels = context.getSharedPreferences("custom_labels", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the label the user gave the app; an empty one gives the app back its own.
     */
    public void setCustomLabel(ComponentKey key, String label) {
        // A null label throws here, so callers must pass an empty string to clear. commit() writes
        // synchronously. No cache entry is evicted because getTitleAndIcon reads the preference
        // again on every call.
        if (label.isEmpty()) {
            mCustomLabels.edit().remove(key.toString()).commit();
        } else {
            mCustomLabels.edit().putString(key.toString(), label).commit();
        }
    }

    /**
     * Forgets every label and icon, so the next request reads them again from the package
     * manager and the current theme pack.
     */
    public synchronized void clear() {
        mCache.clear();
    }

    /**
     * Forgets the fallback icons. They are drawn through the theme pack too, so they go stale
     * when the pack changes.
     */
    public synchronized void flush() {
        mDefaultIcons.clear();
    }

    /**
     * Forgets the entries of one package of one user.
     */
    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        // Uses an explicit iterator because removing through it is what lets entries be dropped
        // mid-walk without a ConcurrentModificationException.
        final Iterator<ComponentKey> it = mCache.keySet().iterator();
        while (it.hasNext()) {
            final ComponentKey key = it.next();
            // Both package and user must match, so removing a package for one user leaves that
            // package's entries for other users cached.
            if (key.componentName.getPackageName().equals(packageName) && key.user.equals(user)) {
                it.remove();
            }
        }
    }

    /**
     * The cached entry for the activity, made on first request.
     */
    public synchronized CacheEntry getCacheEntry(LauncherActivityInfo info) {
        return cacheLocked(info.getComponentName(), info, info.getUser());
    }

    /**
     * Fills the app's title, content description and icon from its activity.
     */
    public synchronized void getTitleAndIcon(AppInfo application, LauncherActivityInfo info) {
        final CacheEntry entry = cacheLocked(application.componentName, info, application.user);
        // Read on every call rather than cached, so a label set with setCustomLabel shows on the
        // next call. An absent key yields null, and the activity's own title is used instead.
        final String label = mCustomLabels.getString(new ComponentKey(application.componentName, application.user).toString(), null);
        application.title = Utilities.trim(label != null ? label : entry.title);
        // Always the activity's badged label, even when a custom title is shown.
        application.contentDescription = entry.contentDescription;
        application.iconBitmap = getNonNullIcon(entry, application.user);
    }

    /**
     * Fills the app's title, content description and icon from its activity; an app whose
     * activity is gone keeps what it has. The icons are drawn at one size only.
     */
    public void getTitleAndIcon(AppInfo application, boolean useLowResIcon) {
        // The activity list is queried outside the lock. Only the matching activity's fill takes
        // it, through the synchronized overload.
        for (LauncherActivityInfo info : LauncherAppsCompat.getInstance(mContext)
                .getActivityList(application.componentName.getPackageName(), application.user)) {
            if (info.getComponentName().equals(application.componentName)) {
                getTitleAndIcon(application, info);
                return;
            }
        }
    }

    /**
     * The entry's icon, or the fallback icon of the user when the entry has none.
     */
    public synchronized Bitmap getNonNullIcon(CacheEntry entry, UserHandle user) {
        return entry.icon == null ? getDefaultIcon(user) : entry.icon;
    }

    /**
     * The system's default activity icon, drawn and badged for the user.
     */
    public synchronized Bitmap getDefaultIcon(UserHandle user) {
        Bitmap icon = mDefaultIcons.get(user);
        if (icon == null) {
            // Badged with the device's SDK level, since no app's target level applies to the
            // system's default icon.
            icon = LauncherIcons.createBadgedIconBitmap(mPackageManager.getDefaultActivityIcon(), user, mContext, Build.VERSION.SDK_INT);
            mDefaultIcons.put(user, icon);
        }
        return icon;
    }

    /**
     * Callers must hold the lock; every caller shown is a synchronized method. On a miss it builds
     * the whole entry before storing it, so a hit never touches the package manager.
     */
    private CacheEntry cacheLocked(ComponentName componentName, LauncherActivityInfo info, UserHandle user) {
        final ComponentKey key = new ComponentKey(componentName, user);
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            // Unlike getDefaultIcon, the badging gets the app's own target SDK level.
            entry.icon = LauncherIcons.createBadgedIconBitmap(mIconProvider.getIcon(info, mIconDpi), user, mContext, info.getApplicationInfo().targetSdkVersion);
            entry.title = info.getLabel();
            entry.contentDescription = mPackageManager.getUserBadgedLabel(entry.title, user);
            mCache.put(key, entry);
        }
        return entry;
    }
}
