/*
 * Subclasses supply matches, and filterItemInfos applies it across a collection, keeping only
 * ShortcutInfo items whose target component is known. ofComponents builds the common matcher over
 * a set of components and one user.
 */
package com.android.launcher3.util;

import android.content.ComponentName;
import android.os.UserHandle;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.ShortcutInfo;

import java.util.HashSet;

/**
 * Picks desktop and folder shortcuts by the component they start.
 */
public abstract class ItemInfoMatcher {

    public abstract boolean matches(ItemInfo info, ComponentName cn);

    /**
     * The shortcuts among the items that match.
     */
    public HashSet<ItemInfo> filterItemInfos(Iterable<ItemInfo> infos) {
        final HashSet<ItemInfo> filtered = new HashSet<>();
        for (ItemInfo info : infos) {
            final ComponentName cn = info.getTargetComponent();
            // The instanceof and null checks run before matches, so a matcher only ever sees
            // shortcuts with a non-null component.
            if (info instanceof ShortcutInfo && cn != null && matches(info, cn)) {
                filtered.add(info);
            }
        }
        return filtered;
    }

    /**
     * Matches shortcuts of the user that start one of the components.
     */
    public static ItemInfoMatcher ofComponents(final HashSet<ComponentName> components, final UserHandle user) {
        return new ItemInfoMatcher() {
            @Override
            public boolean matches(ItemInfo info, ComponentName cn) {
                // equals is called on the given user, so the factory's user argument must not be
                // null. Items of other profiles never match.
                return components.contains(cn) && user.equals(info.user);
            }
        };
    }
}
