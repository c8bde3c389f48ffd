/*
 * Holds the all-apps list as a flat list of AppInfo, keyed by component name plus user. add is the
 * single way in: it applies the filter, rejects duplicates, and has the icon cache fill title and
 * icon before storing. reloadUser and updatePackage remove the affected entries, query the
 * system's launcher apps again, and feed each new activity through add. Every lookup is a linear
 * scan of data.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.android.launcher3.compat.LauncherAppsCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable activities of every user that the app filter lets through, one AppInfo each.
 * Only the model's worker thread changes it.
 */
public class AllAppsList {

    /**
     * Entries stay in insertion order; nothing here sorts them.
     */
    public final ArrayList<AppInfo> data = new ArrayList<>(42);

    private final IconCache mIconCache;
    private final AppFilter mAppFilter;

    public AllAppsList(IconCache iconCache, AppFilter appFilter) {
        mIconCache = iconCache;
        mAppFilter = appFilter;
    }

    /**
     * Adds the app with its title and icon, unless the filter leaves it out or the same component
     * of the same user is already listed.
     */
    public void add(AppInfo info, LauncherActivityInfo activityInfo) {
        // The filter runs before the duplicate scan, so apps it refuses never reach the icon
        // cache.
        if (!mAppFilter.shouldShowApp(info.componentName, info.user)) {
            return;
        }
        if (findAppInfo(info.componentName, info.user) != null) {
            return;
        }
        // Title and icon are loaded only for entries that will actually be stored.
        mIconCache.getTitleAndIcon(info, activityInfo);
        data.add(info);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Lists anew all activities of the user.
     */
    public void reloadUser(Context context, UserHandle user) {
        // The loop walks backwards so that removing index i does not shift the indices still to be
        // visited.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).user.equals(user)) {
                data.remove(i);
            }
        }
        // A null package asks for every launchable activity of the user. Each one passes through
        // add, so the filter and the duplicate check still apply.
        for (LauncherActivityInfo info : LauncherAppsCompat.getInstance(context).getActivityList(null, user)) {
            add(new AppInfo(context, info, user), info);
        }
    }

    /**
     * Brings one package of one user up to date: activities that are gone or that the filter now
     * leaves out are dropped, new ones added, and the others get their title and icon again.
     */
    public void updatePackage(Context context, String packageName, UserHandle user) {
        final List<LauncherActivityInfo> matches = LauncherAppsCompat.getInstance(context).getActivityList(packageName, user);

        // This loop also walks backwards. An entry goes when it belongs to this user and package
        // and is either missing from the returned activities or now refused by the filter. With A
        // and B listed and only A returned, B is removed.
        for (int i = data.size() - 1; i >= 0; i--) {
            final AppInfo app = data.get(i);
            if (user.equals(app.user) && packageName.equals(app.componentName.getPackageName())
                    && (findActivity(matches, app.componentName) == null
                    || !mAppFilter.shouldShowApp(app.componentName, app.user))) {
                data.remove(i);
            }
        }

        // Surviving entries keep their AppInfo object and only get their title and icon refreshed.
        // Anything removed above comes back through add, which refuses it again if the filter
        // still does.
        for (LauncherActivityInfo info : matches) {
            final AppInfo app = findAppInfo(info.getComponentName(), user);
            if (app == null) {
                add(new AppInfo(context, info, user), info);
            } else {
                mIconCache.getTitleAndIcon(app, info);
            }
        }
    }

    /**
     * The listed app of the component and user, or null (also for a null user).
     */
    public AppInfo findAppInfo(ComponentName componentName, UserHandle user) {
        for (AppInfo info : data) {
            if (info.componentName.equals(componentName) && info.user.equals(user)) {
                return info;
            }
        }
        return null;
    }

    /**
     * This matches on component name alone, because the list came from a single package and user.
     */
    private static LauncherActivityInfo findActivity(List<LauncherActivityInfo> infos, ComponentName component) {
        for (LauncherActivityInfo info : infos) {
            if (info.getComponentName().equals(component)) {
                return info;
            }
        }
        return null;
    }
}
