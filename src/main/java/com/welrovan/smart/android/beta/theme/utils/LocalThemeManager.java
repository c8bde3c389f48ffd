/*
 * Builds the list of theme packages installed on the device as ThemeEntity objects. Package names
 * and their times come from the map ThemeUtils returns. Packages that resolve a home activity are
 * skipped. Each remaining package is described by the theme.json in its own assets, with several
 * fields then overwritten. The list is sorted and the application's own default theme is placed
 * first. All listing runs under one static lock, and the class has only static members.
 */
package com.welrovan.smart.android.beta.theme.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalThemeManager {

    /**
     * Serializes getInstalledThemes, so concurrent callers build their lists one at a time.
     */
    private static final Object mLock = new Object();

    private LocalThemeManager() {
        throw new IllegalStateException("Can't create object");
    }

    /**
     * Rebuilds the whole installed list on each call. Returns the first entry with a matching
     * package name, or null when none matches.
     */
    public static ThemeEntity getInstalledThemesByPackage(Context context, String packageName) {
        List<ThemeEntity> list = getInstalledThemes(context);
        for (ThemeEntity entity : list) {
            if (entity.getPackageName().equals(packageName)) return entity;
        }
        return null;
    }

    public static ArrayList<ThemeEntity> getInstalledThemes(Context context) {
        synchronized (mLock) {
            // The package of the last applied theme, which the comparator ranks ahead of other
            // themes.
            String lastTheme = ThemeUtils.get().getThemePackage(context);
            ArrayList<ThemeEntity> themes = new ArrayList<>();
            HashMap<String, Long> packages = ThemeUtils.get().getAll();
            PackageManager manager = context.getPackageManager();
            for (String item : packages.keySet()) {
                Intent mainHomeIntent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME);
                mainHomeIntent.setPackage(item);
                List<ResolveInfo> homeInfos = manager.queryIntentActivities(mainHomeIntent, PackageManager.GET_META_DATA);
                // A package with any MAIN/HOME activity is not listed. A package whose stored time
                // is null is also left out.
                boolean isHome = homeInfos.iterator().hasNext();
                if (!isHome && packages.get(item) != null) {
                    ThemeEntity entity = getExternalCMMTheme(context, item, packages.get(item));
                    if (entity != null) {
                        themes.add(entity);
                    }
                }
            }
            // If sorting throws, the exception is ignored and the list keeps whatever order it has
            // at that point.
            try {
                Collections.sort(themes, sortLocalThemes(lastTheme, context.getPackageName()));
            } catch (Exception ignored) {
            }
            // Reverse, append, reverse puts the default theme at the front while keeping the
            // sorted order: [A, B, C] becomes [C, B, A], then [C, B, A, M], then [M, A, B, C].
            Collections.reverse(themes);
            ThemeEntity myTheme = getMyTheme(context);
            if (myTheme != null) {
                themes.add(myTheme);
            }
            Collections.reverse(themes);
            return themes;
        }
    }

    public static List<ThemeEntity> getInstalled(Context context) {
        return getInstalledThemes(context);
    }

    /**
     * Order: "com.welrovan.smart.android.beta" first, then myPackage, then the applied theme, then
     * the newest time, then package names in descending collator order.
     */
    private static Comparator<ThemeEntity> sortLocalThemes(final String appliedPackage, final String myPackage)
            throws IllegalArgumentException {
        final Collator collator = Collator.getInstance();
        return (o1, o2) -> {
            if (o1.getPackageName().equals("com.welrovan.smart.android.beta") && !o2.getPackageName().equals("com.welrovan.smart.android.beta")) {
                return -1;
            } else if (!o1.getPackageName().equals("com.welrovan.smart.android.beta") && o2.getPackageName().equals("com.welrovan.smart.android.beta")) {
                return 1;
            }
            /*This Default Theme*/
            else if (o1.getPackageName().equals(myPackage) && !o2.getPackageName().equals(myPackage)) {
                return -1;
            } else if (!o1.getPackageName().equals(myPackage) && o2.getPackageName().equals(myPackage)) {
                return 1;
            }
            /*Last Applies*/
            else if (o1.isApplied(appliedPackage) && !o2.isApplied(appliedPackage)) {
                return -1;
            } else if (!o1.isApplied(appliedPackage) && o2.isApplied(appliedPackage)) {
                return 1;
            }
            // Later times sort first. With times 200 and 100 the difference is 100, so the entity
            // with 200 comes first.
            long timeDiff = o1.getTime() - o2.getTime();
            if (timeDiff > 0) {
                return -1;
            } else if (timeDiff < 0) {
                return 1;
            }
            // The arguments are swapped so names sort in descending order, for example b before a.
            return collator.compare(o2.getPackageName(), o1.getPackageName());
        };
    }

    /**
     * Starts from this application's own theme.json, or from an empty object if that asset is
     * missing or not valid JSON. It then sets fixed values: id 0, the name Default Theme, the
     * current time and this package. Returns null if any later step throws.
     */
    public static ThemeEntity getMyTheme(Context context) {
        try {
            JSONObject jsonObject;
            try {
                String json = readAssetFile(context.getAssets());
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
            jsonObject.put("id", 0);
            jsonObject.put("version", ThemeUtils.get().getVersionCode(context, context.getPackageName()));
            jsonObject.put("name", "Default Theme");
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("packageName", context.getPackageName());
            jsonObject.put("downloads", 0);
            jsonObject.put("urlDownload", "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            jsonObject.put("tags", new JSONArray());
            return ThemeEntity.fromJson(jsonObject, 0L, "");
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Describes one external theme package. Its theme.json supplies fields such as the name, while
     * version, id -1, the stored time, package name, download count, store link and empty tags are
     * written over it. A missing package or asset yields an entity built from the written fields
     * alone. Null is returned only when building the entity throws.
     */
    public static ThemeEntity getExternalCMMTheme(Context context, String packageName, Long time) {
        try {
            JSONObject jsonObject = new JSONObject();
            try {
                Resources resources = context.getPackageManager()
                        .getResourcesForApplication(packageName);
                String json = readAssetFile(resources.getAssets());
                if (json != null) {
                    jsonObject = new JSONObject(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
            jsonObject.put("version", ThemeUtils.get().getVersionCode(context, packageName));
            jsonObject.put("id", -1);
            jsonObject.put("time", time);
            jsonObject.put("packageName", packageName);
            jsonObject.put("downloads", 0);
            jsonObject.put("urlDownload", "https://play.google.com/store/apps/details?id=" + packageName);
            jsonObject.put("tags", new JSONArray());
            return ThemeEntity.fromJson(jsonObject, -1L, packageName);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Reads theme.json from the given asset manager using the platform default charset, ending
     * every line with a newline character. An empty file gives an empty string, and a missing file
     * throws IOException.
     */
    public static String readAssetFile(AssetManager assetManager) throws IOException {
        InputStream in = assetManager.open("theme.json");
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            fileData.append(line).append('\n');
        }
        reader.close();
        return fileData.toString();
    }

}
