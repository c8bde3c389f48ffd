/*
 * Builds one Uri from a package name and an asset path. Equality, hashing and the string form all
 * come from that Uri, so two models built from the same strings give Glide the same cache key.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.net.Uri;

import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

/**
 * Glide model for an image in the assets of an installed package:
 * cmm_theme_resource://&lt;package&gt;?&lt;asset path&gt;. The host is the package name and the query
 * the asset path. Two models with the same package and path are equal, so Glide caches them
 * under one key.
 */
public class ThemeAssetUri {

    private final Uri uri;

    public ThemeAssetUri(String packageName, String path) {
        // The package becomes the authority and the path becomes the query, so a path with
        // characters that are special in a query is encoded by Uri.Builder.
        uri = new Uri.Builder()
                .scheme(ThemeUtils.CMM_SCHEME)
                .authority(packageName)
                .query(path)
                .build();
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails this test and returns false.
        if (!(o instanceof ThemeAssetUri)) {
            return false;
        }
        return uri.equals(((ThemeAssetUri) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
