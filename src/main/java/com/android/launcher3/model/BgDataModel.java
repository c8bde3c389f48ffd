/*
 * Holds the desktop's items, folders and screen order in lists and maps. clear and addItem change
 * them under the model's own lock.
 */
package com.android.launcher3.model;

import com.android.launcher3.FolderInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.LongArrayMap;

import java.util.ArrayList;

/**
 * The desktop as the model's worker thread knows it. Guarded by itself.
 */
public class BgDataModel {

    /**
     * Every stored item, the desktop's and those in folders, by id.
     */
    public final LongArrayMap<ItemInfo> itemsIdMap = new LongArrayMap<>();

    /**
     * The items placed on the desktop itself: shortcuts and folders.
     */
    public final ArrayList<ItemInfo> workspaceItems = new ArrayList<>();

    /**
     * The folders by id; each is also in itemsIdMap and, if it sits on the desktop itself, in
     * workspaceItems.
     */
    public final LongArrayMap<FolderInfo> folders = new LongArrayMap<>();

    /**
     * The desktop screen ids, in the order shown.
     */
    public final ArrayList<Long> workspaceScreens = new ArrayList<>();

    public synchronized void clear() {
        itemsIdMap.clear();
        workspaceItems.clear();
        folders.clear();
        workspaceScreens.clear();
    }

    /**
     * Holds the stored item. An item in a folder is not added to the folder's contents here.
     */
    public synchronized void addItem(ItemInfo item) {
        // An item whose id is already held replaces the map entries, but a desktop item is
        // appended to workspaceItems a second time.
        itemsIdMap.put(item.id, item);
        // Only items whose container is the desktop go into workspaceItems; others are found
        // through itemsIdMap alone.
        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            workspaceItems.add(item);
        }
        if (item instanceof FolderInfo) {
            folders.put(item.id, (FolderInfo) item);
        }
    }
}
