/*
 * Builds workspace entries from FolderDb's folder-name-to-package-name map and adds them to the
 * desktop. For each folder name it collects a shortcut for every installed app whose package is
 * listed and whose component is not already in the model. It makes a folder when two or more match
 * and a lone shortcut when only one does. Each entry then gets a screen and cell from
 * findSpaceForItem, which may append new screen ids to the shared orderedScreen list. That list is
 * saved by updateScreens, and a callback task binds the added items together with any new screens.
 */
package com.welrovan.smart.androidx.model;

import android.content.ComponentName;
import android.content.Context;
import android.util.LongSparseArray;
import android.util.Pair;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.util.GridOccupancy;
import com.android.launcher3.util.ItemInfoMatcher;
import com.welrovan.smart.android.beta.autofolder.FolderDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AddFolderItemsTask extends BaseModelUpdateTask {
    @Override
    public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList mBgAllAppsList) {
        final Context context = app.getContext();
        final ArrayList<ItemInfo> addedItemsFinal = new ArrayList<>();
        ArrayList<Long> addedWorkspaceScreensFinal = new ArrayList<>();

        // Loaded outside the model lock; findSpaceForItem appends any screen it creates to this
        // list, and the list is written back after placement.
        ArrayList<Long> orderedScreen = LauncherModel.loadWorkspaceScreensDb(context);
        synchronized (dataModel) {
            ArrayList<ItemInfo> allItems = new ArrayList<>();
            // Keys become folder titles and values are package names, so matching is by package:
            // every launchable activity of a listed package that is not yet in the model gets its
            // own shortcut.
            HashMap<String, List<String>> itemList = FolderDb.getAllApps(context);
            for (String folderName : itemList.keySet()) {
                List<String> apps = itemList.get(folderName);
                List<ShortcutInfo> folderItems = new ArrayList<>();
                for (AppInfo appInfo : mBgAllAppsList.data) {
                    // A folder name mapped to a null list matches nothing and produces no entry.
                    if (apps != null && apps.contains(appInfo.componentName.getPackageName())) {
                        HashSet<ComponentName> componentNames = new HashSet<>(1);
                        componentNames.add(appInfo.componentName);
                        // Only apps not already placed in the workspace are added
                        if (ItemInfoMatcher.ofComponents(componentNames, appInfo.user).filterItemInfos(dataModel.itemsIdMap).isEmpty()) {
                            folderItems.add(appInfo.makeShortcut());
                        }
                    }
                }
                // Two or more matches make a 1x1 desktop folder, exactly one is placed as a plain
                // shortcut, and zero adds nothing; for example a name whose packages match three
                // apps yields one folder holding three shortcuts.
                if (folderItems.size() > 1) {
                    FolderInfo folderInfo = new FolderInfo();
                    folderInfo.title = folderName;
                    folderInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
                    folderInfo.spanX = 1;
                    folderInfo.spanY = 1;
                    for (ShortcutInfo si : folderItems) {
                        folderInfo.add(si, true);
                    }
                    allItems.add(folderInfo);
                } else if (folderItems.size() == 1) {
                    allItems.add(folderItems.get(0));
                }
            }

            for (ItemInfo itemInfo : allItems) {
                // Each entry asks for a cell of its own span, a 1x1 cell for a folder, searched on
                // the screens as the model holds them when the call is made.
                Pair<Long, int[]> coords = findSpaceForItem(app, dataModel, orderedScreen, addedWorkspaceScreensFinal, itemInfo.spanX, itemInfo.spanY);
                long screenId = coords.first;
                int[] cordinates = coords.second;
                // The folder is written before its contents because the contents use folderInfo.id
                // as their container.
                getModelWriter().addItemToDatabase(itemInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cordinates[0], cordinates[1]);
                addedItemsFinal.add(itemInfo);
                if (itemInfo instanceof FolderInfo) {
                    FolderInfo folderInfo = (FolderInfo) itemInfo;
                    for (ItemInfo item : folderInfo.contents) {
                        // Contents are stored with the folder's screen id and cell values, but
                        // their container is the folder rather than the desktop.
                        getModelWriter().addItemToDatabase(item, folderInfo.id, screenId, cordinates[0], cordinates[1]);
                    }
                }
            }
        }

        // Runs after the lock is released so that screens created during placement are saved in
        // the workspace order.
        updateScreens(context, orderedScreen);

        if (!addedItemsFinal.isEmpty()) {
            // Runs later on the callbacks, so the lists captured here must not be changed after
            // this point.
            scheduleCallbackTask(callbacks -> {
                final ArrayList<ItemInfo> addAnimated = new ArrayList<>();
                final ArrayList<ItemInfo> addNotAnimated = new ArrayList<>();
                if (!addedItemsFinal.isEmpty()) {
                    // Items on the screen of the last added item are animated
                    final long newScreen = addedItemsFinal.get(addedItemsFinal.size() - 1).screenId;
                    for (ItemInfo i : addedItemsFinal) {
                        if (i.screenId == newScreen) {
                            addAnimated.add(i);
                        } else {
                            addNotAnimated.add(i);
                        }
                    }
                }
                // New screen ids are passed along with the two item lists so the bound UI can
                // create those screens.
                callbacks.bindAppsAdded(addedWorkspaceScreensFinal, addNotAnimated, addAnimated);
            });
        }

    }

    protected void updateScreens(Context context, ArrayList<Long> orderedScreenIds) {
        LauncherModel.updateWorkspaceScreenOrder(context, orderedScreenIds);
    }

    /**
     * Groups the model's desktop items by screen id, then tries workspaceScreens index 1 first and
     * then indices 1 onward; index 0 is never searched. If nothing fits, a new screen id is
     * requested and appended to both lists. For example, with screens [10, 20, 30] it tries 20,
     * then 20 and 30, and only then creates a screen.
     */
    protected Pair<Long, int[]> findSpaceForItem(LauncherAppState app, BgDataModel dataModel, ArrayList<Long> workspaceScreens, ArrayList<Long> addedWorkspaceScreensFinal, int spanX, int spanY) {
        LongSparseArray<ArrayList<ItemInfo>> screenItems = new LongSparseArray<>();
        synchronized (dataModel) {
            for (ItemInfo itemInfo : dataModel.itemsIdMap) {
                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    ArrayList<ItemInfo> items = screenItems.get(itemInfo.screenId);
                    if (items == null) {
                        items = new ArrayList<>();
                        screenItems.put(itemInfo.screenId, items);
                    }
                    items.add(itemInfo);
                }
            }
        }

        // Placeholders that are overwritten before the method returns or throws.
        long screenId = 0;
        int[] cordinates = new int[2];
        boolean found = false;
        int screenCount = workspaceScreens.size();
        // Try the second screen first, then the other screens, then a new screen
        int start = (workspaceScreens.isEmpty()) ? 0 : 1;
        // With an empty list start is 0 and with one screen start is 1, so in both cases this test
        // fails, the loop below does nothing, and a new screen is created.
        if (start < screenCount) {
            screenId = workspaceScreens.get(start);
            ArrayList<ItemInfo> items = screenItems.get(screenId);
            found = findNextAvailableIconSpaceInScreen(app, items, cordinates, spanX, spanY);
        }
        if (!found) {
            for (int i = 1; i < screenCount; i++) {
                screenId = workspaceScreens.get(i);
                ArrayList<ItemInfo> items = screenItems.get(screenId);
                found = findNextAvailableIconSpaceInScreen(app, items, cordinates, spanX, spanY);
                if (found) {
                    break;
                }
            }
        }

        if (!found) {
            // The new id comes from the launcher settings provider call and is added both to the
            // caller's ordered list and to the list of screens reported to the callbacks.
            screenId = LauncherSettings.Settings.call(app.getContext().getContentResolver(),
                    LauncherSettings.Settings.METHOD_NEW_SCREEN_ID).getLong(LauncherSettings.Settings.EXTRA_VALUE);
            workspaceScreens.add(screenId);
            addedWorkspaceScreensFinal.add(screenId);
            // screenItems was built before this id existed, so the lookup normally returns null
            // and the grid is empty; failing here means the span does not fit the grid at all.
            ArrayList<ItemInfo> items = screenItems.get(screenId);
            found = findNextAvailableIconSpaceInScreen(app, items, cordinates, spanX, spanY);
            if (!found) {
                throw new RuntimeException("Can't find space to add the item");
            }
        }
        return Pair.create(screenId, cordinates);
    }

    /**
     * Marks the cells of every given item on a fresh grid sized by the device profile's columns
     * and rows, then writes the first vacant cell that fits spanX by spanY into xy. A null list
     * counts as an empty screen.
     */
    private boolean findNextAvailableIconSpaceInScreen(LauncherAppState app, ArrayList<ItemInfo> occupiedPos, int[] xy, int spanX, int spanY) {
        InvariantDeviceProfile idp = app.getInvariantDeviceProfile();
        GridOccupancy occupancy = new GridOccupancy(idp.numColumns, idp.numRows);

        if (occupiedPos != null) {
            for (ItemInfo r : occupiedPos) {
                occupancy.markCells(r, true);
            }
        }
        return occupancy.findVacantCell(xy, spanX, spanY);
    }
}
