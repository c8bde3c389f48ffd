/*
 * Places the apps of one package and user on the desktop. It walks every app in the all-apps list
 * and skips apps of another package or user. It also skips any component that already has an item
 * in the model. Each remaining app becomes a desktop shortcut in a free 1x1 cell and is written to
 * the database. Screens that findSpaceForItem adds are collected in addedScreens, the screen order
 * is saved through updateScreens, and the UI is told about the new items only when at least one
 * was added.
 */
package com.welrovan.smart.androidx.model;

import android.content.Context;
import android.os.UserHandle;
import android.util.Pair;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.util.ItemInfoMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Places the apps of a newly installed package on the desktop, each on the first free cell, and
 * tells the UI. Apps already on the desktop are left where they are.
 */
public class AddPackageItemsTask extends AddFolderItemsTask {

    private final String mPackageName;
    private final UserHandle mUser;

    public AddPackageItemsTask(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
    }

    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
        final Context context = app.getContext();
        final ArrayList<ItemInfo> added = new ArrayList<>();
        final ArrayList<Long> addedScreens = new ArrayList<>();
        // The ordered screen ids are read from the database first. They are shared with every
        // findSpaceForItem call and later handed to updateScreens.
        final ArrayList<Long> orderedScreen = LauncherModel.loadWorkspaceScreensDb(context);
        // Locking the data model means the check for existing items and the choice of free cells
        // both see one consistent state of the model.
        synchronized (dataModel) {
            for (AppInfo info : apps.data) {
                // An app is skipped when its package or user differs, or when a matcher for its
                // single component and this user finds an existing item. Reinstalling an app that
                // is already on the desktop therefore adds no duplicate.
                if (!info.componentName.getPackageName().equals(mPackageName) || !info.user.equals(mUser)
                        || !ItemInfoMatcher.ofComponents(new HashSet<>(Collections.singleton(info.componentName)), mUser)
                        .filterItemInfos(dataModel.itemsIdMap).isEmpty()) {
                    continue;
                }
                final ShortcutInfo shortcut = info.makeShortcut();
                // Asks for a 1x1 span. The result carries the screen id in first and the cell x, y
                // in second.
                final Pair<Long, int[]> cell = findSpaceForItem(app, dataModel, orderedScreen, addedScreens, 1, 1);
                getModelWriter().addItemToDatabase(shortcut, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                        cell.first, cell.second[0], cell.second[1]);
                added.add(shortcut);
            }
        }
        // The screen order is saved even when nothing was added.
        updateScreens(context, orderedScreen);
        if (!added.isEmpty()) {
            // addedScreens holds the screens that findSpaceForItem created; the second list passed
            // is always empty.
            scheduleCallbackTask(callbacks -> callbacks.bindAppsAdded(addedScreens, new ArrayList<>(), added));
        }
    }
}
