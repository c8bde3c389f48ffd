/*
 * Caches Typeface objects loaded from app assets, keyed by asset path, so each font is created
 * once until clear empties the cache.
 */
package com.welrovan.smart.android.beta.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {
    private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

    public static Typeface get(Context c, String assetPath) {
        try {
            // The check and the creation both run under the cache lock, so concurrent requests for
            // one path create it only once; any failure, such as a missing asset, returns null and
            // caches nothing.
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            assetPath);
                    cache.put(assetPath, t);
                    return t;
                }
                return cache.get(assetPath);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
