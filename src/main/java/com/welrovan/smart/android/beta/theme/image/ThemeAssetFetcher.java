/*
 * Loads an image asset for Glide from another installed application's package. The model URI's
 * host names the package and its query names the asset path. The path is tried as given, then with
 * .webp, then with .jpg, and only the query preview/cover falls back to image/cover.webp. The
 * opened stream goes to the callback and is kept in a field so cleanup can close it. The second
 * loadData overload runs the same lookup but returns the stream or null, without checking
 * cancellation and without keeping the stream for cleanup.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThemeAssetFetcher implements DataFetcher<InputStream> {

    private final ThemeAssetUri model;
    /**
     * Set by cancel and checked only when loadData starts, so a load that is already running still
     * finishes.
     */
    boolean isCancelled = false;
    private PackageManager manager;

    ThemeAssetFetcher(Context context, ThemeAssetUri model) {
        this.model = model;
        this.manager = context.getPackageManager();
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        if (isCancelled) {
            callback.onLoadFailed(new IllegalStateException("Already cancelled"));
            return;
        }
        // Example: for a URI with host com.example.theme and query preview/cover, the assets of
        // com.example.theme are searched for preview/cover.
        String packageName = model.getUri().getHost();
        Resources res = null;
        Log.e("loadData", packageName + " " + model.getUri());
        try {

            // Throws when the package is not installed, and the outer catch reports that as a load
            // failure.
            res = manager.getResourcesForApplication(packageName);
            String query = model.getUri().getQuery();
            InputStream data = null;
            try {
                data = res.getAssets().open(query);
            } catch (FileNotFoundException e) {
                try {
                    data = res.getAssets().open(query + ".webp");
                } catch (FileNotFoundException e1) {
                    try {
                        data = res.getAssets().open(query + ".jpg");
                    } catch (FileNotFoundException e2) {
                        // Only this exact query gets the last fallback. If that fallback fails,
                        // the error is swallowed and data stays null.
                        if (query.equals("preview/cover")) {
                            try {
                                data = res.getAssets().open("image/cover.webp");
                            } catch (Exception e4) {

                            }
                        }
                    }
                }
            }
            if (data != null) {
                stream = data;
                callback.onDataReady(data);
            } else {
                // Reached when every candidate path was missing.
                callback.onLoadFailed(new IllegalArgumentException("Wrong File"));
            }


        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    /** The stream handed to Glide, closed once Glide is done with it. */
    private InputStream stream;

    @Override
    public void cleanup() {
        // Null when no stream was opened, for example after a failed or cancelled load.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Exceptions from the lookup are printed and turned into a null return, so callers must check
     * for null.
     */
    public InputStream loadData(Priority priority) throws Exception {
        String packageName = model.getUri().getHost();
        Resources res = null;
        try {

            res = manager.getResourcesForApplication(packageName);
            String query = model.getUri().getQuery();
            try {
                return res.getAssets().open(query);
            } catch (FileNotFoundException e) {
                try {
                    return res.getAssets().open(query + ".webp");
                } catch (FileNotFoundException e1) {
                    try {
                        return res.getAssets().open(query + ".jpg");
                    } catch (FileNotFoundException e2) {
                        if (query.equals("preview/cover")) {
                            try {
                                return res.getAssets().open("image/cover.webp");
                            } catch (Exception e4) {

                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
