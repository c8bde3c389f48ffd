/*
 * Lets Glide load ThemeAssetUri models as InputStreams. When Glide starts, Module prepends a
 * factory for the ThemeAssetUri-to-InputStream pair, so this loader is tried before any other
 * loader for that pair. Each loader the factory builds holds the application context. For every
 * request, buildLoadData keys the cache by the model itself and hands the reading to a
 * ThemeAssetFetcher.
 */
package com.welrovan.smart.android.beta.theme.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * Glide's loader of ThemeAssetUri images, which ThemeAssetFetcher reads from the theme
 * package's assets.
 */
public class ThemeAssetLoader implements ModelLoader<ThemeAssetUri, InputStream> {

    /**
     * Always the application context, given by the factory, so a loader never keeps an activity
     * alive.
     */
    private final Context mContext;

    ThemeAssetLoader(Context context) {
        mContext = context;
    }

    @Override
    public LoadData<InputStream> buildLoadData(ThemeAssetUri model, int width, int height, Options options) {
        // Width, height and options are ignored, and ObjectKey compares the model through its
        // equals and hashCode, so one package and path share one cache entry.
        return new LoadData<>(new ObjectKey(model), new ThemeAssetFetcher(mContext, model));
    }

    @Override
    public boolean handles(ThemeAssetUri model) {
        // Every ThemeAssetUri is accepted, so no other loader is consulted for this model type.
        return true;
    }

    /**
     * Adds the loader to Glide as Glide starts; named in the manifest as a GlideModule.
     */
    public static class Module implements GlideModule {

        @Override
        public void applyOptions(Context context, GlideBuilder builder) {
        }

        @Override
        public void registerComponents(Context context, Glide glide, Registry registry) {
            registry.prepend(ThemeAssetUri.class, InputStream.class, new ModelLoaderFactory<ThemeAssetUri, InputStream>() {
                @Override
                public ModelLoader<ThemeAssetUri, InputStream> build(MultiModelLoaderFactory multiFactory) {
                    // Glide calls build when it sets up the registry entry, and each call returns
                    // a new loader.
                    return new ThemeAssetLoader(context.getApplicationContext());
                }

                @Override
                public void teardown() {
                }
            });
        }
    }
}
