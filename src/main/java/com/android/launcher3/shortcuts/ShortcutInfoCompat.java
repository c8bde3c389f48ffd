/*
 * Holds one platform shortcut, fixed at construction, and passes calls through to it.
 */
package com.android.launcher3.shortcuts;

import android.content.pm.ShortcutInfo;

/**
 * Wraps a platform ShortcutInfo (Android 7.1 and later).
 */
public class ShortcutInfoCompat {

    private final ShortcutInfo mShortcutInfo;

    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    /**
     * The shortcut's id, unique within its package.
     */
    public String getId() {
        return mShortcutInfo.getId();
    }
}
