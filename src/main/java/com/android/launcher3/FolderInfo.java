/*
 * The constructor sets the item type to folder, so code that branches on itemType treats this item
 * as one. add appends to contents, and the list accepts the same app twice.
 */
package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder on the desktop: its title and the apps in it, in order.
 */
public class FolderInfo extends ItemInfo {

    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    /**
     * Adds the app at the end of the folder. The folder's view is made anew each time it opens,
     * so there is no open view to animate the app into.
     */
    public void add(ShortcutInfo item, boolean animate) {
        contents.add(item);
    }
}
