/*
 * Holds the fields every launcher item shares and defaults them to an unplaced state: no database
 * id, no container, no screen or cell, a one-by-one span and the current process's user.
 * Subclasses supply the intent by overriding getIntent, and getTargetComponent builds on that
 * override.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * Base of everything the launcher shows: the user it belongs to, its title and the intent it
 * starts, and, for what the desktop holds, its row in the launcher's database and its place: the
 * container (the desktop or a folder), the screen and the cells it takes.
 */
public class ItemInfo {

    public static final long NO_ID = -1;

    /**
     * The item's row in the launcher's database; NO_ID until it is stored.
     */
    public long id = NO_ID;

    /**
     * One of LauncherSettings.Favorites' ITEM_TYPE values.
     */
    public int itemType;

    /**
     * LauncherSettings.Favorites.CONTAINER_DESKTOP, or the id of the folder the item is in.
     */
    public long container = NO_ID;

    /**
     * -1 marks an item that has not yet been placed on a screen or cell. Spans start at one cell
     * in each direction.
     */
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;

    /**
     * Title shown under the icon.
     */
    public CharSequence title;

    /**
     * Text read out for the item; the title badged for the item's user.
     */
    public CharSequence contentDescription;

    public UserHandle user;

    public ItemInfo() {
        // Defaults to the user the launcher runs as, so items of other profiles must set their own
        // user.
        user = Process.myUserHandle();
    }

    /**
     * The intent the item starts; none for the base item.
     */
    public Intent getIntent() {
        return null;
    }

    /**
     * The component the item's intent names, or null when there is no intent or it names none.
     */
    public ComponentName getTargetComponent() {
        final Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }
}
