package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * Base of everything the launcher shows: the user it belongs to, its title and the intent it
 * starts.
 */
public class ItemInfo {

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
