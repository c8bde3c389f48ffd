/*
 * Wraps a ComponentKey and resolves it against a map given at each call, so the result follows the
 * map's current contents. The lookup relies on ComponentKey's equals and hashCode.
 */
package com.android.launcher3.util;

import java.util.Map;

/**
 * Names an item by its component and user, and finds it among the items loaded now.
 */
public class ComponentKeyMapper<T> {

    protected final ComponentKey mComponentKey;

    public ComponentKeyMapper(ComponentKey key) {
        mComponentKey = key;
    }

    /**
     * The item of this key in the map, or null when it is not loaded (an app that was removed or
     * hidden).
     */
    public T getItem(Map<ComponentKey, T> map) {
        return map.get(mComponentKey);
    }
}
