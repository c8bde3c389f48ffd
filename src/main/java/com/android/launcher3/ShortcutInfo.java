/*
 * Holds one app item for the desktop or a folder, marked with the application item type. The
 * AppInfo constructor copies the app's title, description, user and icon, and gives the shortcut
 * its own Intent built from the app's intent. getIntent returns that stored intent to callers that
 * hold only an ItemInfo.
 */
package com.android.launcher3;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app on the desktop or in a folder: the app's launch intent, with a title of its own.
 */
public class ShortcutInfo extends ItemInfo {

    /**
     * The intent that starts the app.
     */
    public Intent intent;

    /**
     * The app's icon, as the icon cache drew it.
     */
    public Bitmap iconBitmap;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    /**
     * A shortcut to the app, with its title, icon and user.
     */
    public ShortcutInfo(AppInfo app) {
        this();
        title = app.title;
        contentDescription = app.contentDescription;
        user = app.user;
        // The Intent copy constructor makes a separate Intent, so later edits to this shortcut's
        // intent do not reach the AppInfo's intent.
        intent = new Intent(app.intent);
        iconBitmap = app.iconBitmap;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
