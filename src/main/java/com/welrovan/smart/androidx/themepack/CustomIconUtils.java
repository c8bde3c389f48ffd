/*
 * Finds installed icon and theme packs by resolving activities for the apply-theme action, stores
 * the chosen pack in AppSettings, and rebuilds launcher icons after a change. parsePack fills a
 * ThemePack from the pack's config and appfilter XML, which getXml reads from a compiled xml
 * resource or an asset, then merges in the entries of the beta package's appfilter. applyIconPack
 * clears the icon cache, reloads the model for each user profile, reloads DrawableFactory's pack
 * and refreshes pinned shortcuts; the async variants run it on the launcher worker looper. The
 * class also maps intent URIs to control panel intents and applies the theme's wallpaper.
 */
package com.welrovan.smart.androidx.themepack;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.graphics.DrawableFactory;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutInfoCompat;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.LooperExecutor;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.autofolder.FolderDb;
import com.welrovan.smart.android.beta.screenlock.locker.ControlPanelHanlder;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.androidx.blur.BlurWallpaperProvider;
import com.welrovan.smart.androidx.utils.ActionUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CustomIconUtils {
        
    /**
     * Action that marks a pack; every pack query in this class resolves activities for it,
     * sometimes limited to a single package with setPackage.
     */
    private static final String THEME_META = "com.welrovan.smart.android.intent.action.APPLY_THEME";
    
    /**
     * Base names passed to getXml, which tries an xml resource of this name first and then the
     * asset "<name>.xml".
     */
    public static final String APP_FILTER = "appfilter";
    public static final String CONFIG = "config";
    
    
    /**
     * Builds the badged icon bitmap of an app from the icon cache.
     */
    public static Bitmap getAppliedIconBitmap(final Context context, final IconCache iconCache, final LauncherActivityInfo appInfo, final ItemInfo item) {
        // The cached icon for the user is wrapped in a BitmapDrawable so it can be badged for
        // item.user, with O passed as the API level.
        final Drawable drawable = new BitmapDrawable(context.getResources(), iconCache.getNonNullIcon(iconCache.getCacheEntry(appInfo), item.user));
        return LauncherIcons.createBadgedIconBitmap(drawable, item.user, context, Build.VERSION_CODES.O);
    }
    
    
    /**
     * Get available icon packs
     */
    public static Pair<List<String>, List<String>> iconPacks(final Context context) {
        final PackageManager pm = context.getPackageManager();
        
        final List<ResolveInfo> packs = new ArrayList<>(pm.queryIntentActivities(new Intent(THEME_META), PackageManager.GET_META_DATA));
        
        // Keyed by package name, so a package with several activities for the action is listed
        // once, holding the last one resolved.
        final HashMap<String,IconPackInfo> packImpl = new HashMap<>();
        
        for (ResolveInfo r : packs) {
            final String packageName = r.activityInfo.packageName;
            final IconPackInfo info = new IconPackInfo(r, pm);
            
            try {
                // Used only as an existence check: a package that throws NameNotFoundException is
                // logged and left out of the result.
                pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                packImpl.put(packageName, info);
            } catch (PackageManager.NameNotFoundException ignored) {
                Log.e("TAG", "Unable to find package " + packageName, ignored);
            }
        }
        
        final ArrayList<IconPackInfo> sortedPacks = new ArrayList<>(packImpl.values());
        
        final List<String> packages = new ArrayList<>();
        final List<String> names = new ArrayList<>();
    
        // Case-insensitive label order, e.g. labels "beta" and "Alpha" come out as Alpha, beta.
        // Both lists are then filled in this order, so index i of packages matches index i of
        // names.
        Collections.sort(sortedPacks, (lhs, rhs) -> lhs.label.toString().compareToIgnoreCase(rhs.label.toString()));
        
        for (IconPackInfo info : sortedPacks) {
            packages.add(info.packageName);
            names.add(info.label.toString());
        }
        
        // First holds the package names, second the labels shown to the user.
        return new Pair<>(packages, names);
    }
    
    /**
     * Unsorted map of package name to label; when a package has several activities for the action,
     * the last one's label is kept.
     */
    public static HashMap<String,CharSequence> getPackProviders(final Context context) {
        final PackageManager pm = context.getPackageManager();
        
        final HashMap<String,CharSequence> packs = new HashMap<>();
        
        for (ResolveInfo p : pm.queryIntentActivities(new Intent(THEME_META), PackageManager.GET_META_DATA)) {
            packs.put(p.activityInfo.packageName, p.loadLabel(pm));
        }
        
        return packs;
    }
    
    
    /**
     * True for this app's own ThemesActivity (class name contains it) while the selected pack is
     * not this app's package, or for any component whose package is an external theme; a null
     * context or component gives false.
     */
    public static boolean shouldChangeTheme(final Context context, final ComponentName cn) {
        if (context == null || cn == null) return false;
        else if (!AppSettings.get(context).getIconPack().equals(context.getPackageName()) && cn.getPackageName().equals(context.getPackageName()) && cn.getClassName().contains(ThemesActivity.class.getName())) return true;
        else if (isExternalTheme(context, cn.getPackageName())) return true;
        else return false;
    }

    /**
     * A theme package that is not itself a home launcher.
     */
    public static boolean isExternalTheme(final Context context, final String pack) {
        // An empty name returns false before any PackageManager query.
        if (pack.isEmpty()) return false;
        
        final PackageManager pm = context.getPackageManager();
        
        if (pm.queryIntentActivities(new Intent(THEME_META).setPackage(pack), PackageManager.GET_META_DATA).iterator().hasNext()) {
            
            // The package counts only when it has no MAIN/HOME activity; a package that answers
            // the theme action and also provides a home screen yields false.
            return !pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(pack), PackageManager.GET_META_DATA).iterator().hasNext();
        }
        
        return false;
    }
    
    public static boolean isPackProvider(final Context context, final String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        final PackageManager pm = context.getPackageManager();
        // Needs at least one theme-action activity in the package. The second clause rejects
        // exactly "com.welrovan.smart.android" and accepts the beta package and every other name.
        return pm.queryIntentActivities(new Intent(THEME_META).setPackage(packageName), PackageManager.GET_META_DATA).iterator().hasNext() && (packageName.equals("com.welrovan.smart.android.beta") || !"com.welrovan.smart.android".equals(packageName));
    }

    public static String getCurrentPack(final Context context) {
        return AppSettings.get(context).getIconPack();
    }

    public static void setCurrentPack(final Context context, String pack) {
            // The non-beta package name is stored as the beta name, so isPackProvider, which
            // rejects the non-beta name, still accepts a pack saved this way.
            if ("com.welrovan.smart.android".equals(pack)) pack = "com.welrovan.smart.android.beta";
            AppSettings.get(context).setIconPack(pack);
    }
    
    /**
     * True only when the stored pack still answers the theme action, as checked by isPackProvider.
     */
    public static boolean usingValidPack(final Context context) {
        return isPackProvider(context, getCurrentPack(context));
    }
    
    
    public static void applyIconPackAsync(final Context context) {
        // A new executor on the LauncherModel worker looper each call, so applyIconPack runs off
        // the caller's thread.
        new LooperExecutor(LauncherModel.getWorkerLooper()).execute(new Runnable() {
            @Override
            public void run() {
                CustomIconUtils.applyIconPack(context);
            }
        });
    }
    
    public static void applyIconPackAsync(final Context context, final Runnable r) {
        // r runs on the worker thread right after applyIconPack returns, not on the caller's
        // thread; r must be non-null or run() throws.
        new LooperExecutor(LauncherModel.getWorkerLooper()).execute(() -> {
                                 CustomIconUtils.applyIconPack(context);
                                 r.run();
                             });
    }
    
    
    /**
     * The cache is cleared before anything reloads, so the reloads below do not serve icons built
     * from the previous pack.
     */
    public static void applyIconPack(final Context context) {
        final UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        final LauncherAppState launcherAppState = LauncherAppState.getInstance(context);
        
        // Failures here are swallowed so the model reload and shortcut refresh still run.
        try {
            launcherAppState.getIconCache().clear();
            launcherAppState.getIconCache().flush();
        } catch (Exception e) {
            //Ignore
        }
        
        
        final LauncherModel model = launcherAppState.getModel();
        // The package reload happens only once the model has loaded, and is issued for every user
        // profile.
        if (model.isModelLoaded()) for (UserHandle user : userManager.getUserProfiles()) {
            model.onPackagesReload(user);
        }
        
        CustomIconProvider.clearDisabledApps(context);
        
        // Makes DrawableFactory pick up the pack now stored in AppSettings.
        DrawableFactory.get(context).reloadIconPack();
        
        final DeepShortcutManager sm = DeepShortcutManager.getInstance(context);
        final LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        
        for (UserHandle user : userManager.getUserProfiles()) {
            
            // A set, so a package with several launcher activities is notified and refreshed once.
            final HashSet<String> packagesToUpdate = new HashSet<>();
            try {
                for (final LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                    packagesToUpdate.add(info.getComponentName().getPackageName());
                }
                // Any exception here is swallowed; the set then holds whatever was gathered before
                // the failure, and the shortcut loop below still runs for those packages.
                model.onPackageChanged(user, packagesToUpdate.toArray(new String[0]));
            } catch (Exception ignored) { }
            
            for (String packageName : packagesToUpdate) {
                reloadIconOnly(sm, model, user, packageName);
            }
            
        }
    }
    
    /**
     * Refreshes a single component's package, including a package-changed notification, unlike the
     * bulk path above.
     */
    public static void reloadIconByKey(final Context context, final ComponentKey key) {
        final LauncherModel model = LauncherAppState.getInstance(context).getModel();
        reloadIcon(DeepShortcutManager.getInstance(context), model, key.user, key.componentName.getPackageName());
    }
    
    /**
     * Refreshes only pinned shortcuts; an empty query result skips the model update.
     */
    static void reloadIconOnly(final  DeepShortcutManager sm, final LauncherModel model, final UserHandle user, final String invalidPackage) {
        final List<ShortcutInfoCompat> si = sm.queryForPinnedShortcuts(invalidPackage, user);
        if (!si.isEmpty()) {
            model.updatePinnedShortcuts(invalidPackage, si, user);
        }
    }
    
    /**
     * Notifies the model of the package change first, then refreshes the package's pinned
     * shortcuts the same way reloadIconOnly does.
     */
    static void reloadIcon(final  DeepShortcutManager sm, final LauncherModel model, final UserHandle user, final String invalidPackage) {
        model.onPackageChanged(invalidPackage, user);
        final List<ShortcutInfoCompat> si = sm.queryForPinnedShortcuts(invalidPackage, user);
        if (!si.isEmpty()) {
            model.updatePinnedShortcuts(invalidPackage, si, user);
        }
    }
    
    private static void parsePackConfig(final ThemePack pack,
                                        final PackageManager pm,
                                        final String iconPack) {
        try {
            final XmlPullParser parser = getXml(pm, iconPack, CONFIG);
        
            // The four maps are cleared before reading so a re-parse replaces earlier entries;
            // when getXml returns null they stay empty.
            pack.mColors.clear();
            pack.mDrawablesMap.clear();
            pack.mBooleanMaps.clear();
            pack.mBitmapMap.clear();
        
            while(true) {
                // A null parser breaks out on the first pass, leaving the cleared maps empty.
                if (parser == null || parser.next() == XmlPullParser.END_DOCUMENT) break;
            
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            
                // Per-element try: a failure on one element skips only that element and parsing
                // continues.
                try {
                    final String tag = parser.getName();
                
                    final String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                
                    if (value != null) value = value.trim();
                
                    switch (tag) {
                        case "color":
                            // Only "#RRGGBB" or "#AARRGGBB" forms are kept: "#FF0000" (length 7)
                            // is stored, "#F00" (length 4) is skipped.
                            if (value != null && value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                                pack.mColors.put(name, Color.parseColor(value));
                            }
                            break;
                        case "drawable":
                            // Drawable and bitmap values are stored as raw names, possibly null,
                            // and resolved later; parseUserFolderDrawable resolves the
                            // "user_folder_bg" entry.
                            pack.mDrawablesMap.put(name, value);
                            break;
                        case "bool":
                            // Only the literal words true or false in any case are stored; a value
                            // like "yes" is skipped.
                            if (value != null &&
                                (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
                                pack.mBooleanMaps.put(name, Boolean.parseBoolean(value));
                            }
                            break;
                        case "bitmap":
                            pack.mBitmapMap.put(name, value);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            
            } // End while
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Order: config maps first, then the pack's appfilter, then the beta appfilter merged on top
     * by parseLocalIconsPack.
     */
    static void parsePack(final ThemePack pack,
                                 final PackageManager pm,
                                 final String iconPack) {
        
        // Parse pack config.
        parsePackConfig(pack, pm, iconPack);
        
        try {
            // Throws NameNotFoundException when the pack isn't installed; that is caught at the
            // end and reported as non-fatal.
            final Resources res = pm.getResourcesForApplication(iconPack);
            
            final XmlPullParser parser = getXml(pm, iconPack, APP_FILTER);
            
            
            int eventType;
            
            
            // A null parser skips the loop, but parseLocalIconsPack below still runs.
            while (parser != null && (eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                
                if (eventType == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        case "iconback": {
                            final List<String> backImages = getBaseImg(parser);
                            // Cleared before refilling, so the last iconback element wins. Names
                            // that don't resolve add id 0 to the list.
                            pack.baseIds.clear();
                            for (String img : backImages) {
                                pack.baseIds.add(res.getIdentifier(img, "drawable", iconPack));
                            }
                            break;
                        }
                        case "iconmask": {
                            // getImg takes the first present attribute of img, img0 to img3, so
                            // only one mask image is used.
                            final String img = getImg(parser);
                            pack.mask = pm.getDrawable(iconPack, getDrawableId(res, iconPack, img), null);
                            break;
                        }
                        case "iconupon": {
                            final String img = getImg(parser);
                            pack.shade = pm.getDrawable(iconPack, getDrawableId(res, iconPack, img), null);
                            break;
                        }
                        case "scale":
                            // A missing or non-numeric factor throws, is reported as non-fatal,
                            // and leaves the previous value in place.
                            try {
                                pack.scale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                            } catch (Exception e) {
                                ActionUtils.reportNonFatal(pack.getContext(), pack.iconPack, e);
                            }
                            break;
                        case "offsetX":
                            try {
                                pack.offsetX = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                            } catch (Exception e) {
                                ActionUtils.reportNonFatal(pack.getContext(), pack.iconPack, e);
                            }
                            break;
                        case "offsetY":
                            try {
                                pack.offsetY = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                            } catch (Exception e) {
                                ActionUtils.reportNonFatal(pack.getContext(), pack.iconPack, e);
                            }
                            break;
                        case "light":
                            // parseBoolean gives false for a missing attribute or any value other
                            // than "true" in any case.
                            pack.isLight = Boolean.parseBoolean(parser.getAttributeValue(null, "value"));
                            break;
                        case "wallpaper":
                            // Stays 0 when the name doesn't resolve; setWallpaper then does
                            // nothing.
                            pack.wallpaperId = getDrawableId(res, iconPack, parser.getAttributeValue(null, "drawable"));
                            break;
                        case "font":
                            pack.font = parser.getAttributeValue(null, "typeface");
                            break;
                        case "fontwidget":
                            pack.fontW = parser.getAttributeValue(null, "typeface");
                            break;
                        case "fontwidgetDate":
                            pack.fontWDate = parser.getAttributeValue(null, "typeface");
                            break;
                        case "calendar":
                        case "item": {
                            // Calendar entries read "prefix" and store it as a raw string; item
                            // entries read "drawable" and resolve it to an id.
                            final boolean isCalendar = parser.getName().equals("calendar");
                            
                            final String component = parser.getAttributeValue(null, "component");
                            final String drawable = parser.getAttributeValue(null, isCalendar ? "prefix" : "drawable");
                            
                            // Elements lacking either attribute or the ComponentInfo{...} wrapper
                            // are skipped; continue moves the while loop to the next event.
                            if (component == null || drawable == null || !component.startsWith("ComponentInfo{") || !component.endsWith("}")) {
                                continue;
                            }
                            
                            
                            // 14 is the length of "ComponentInfo{":
                            // "ComponentInfo{com.a/com.a.Main}" becomes "com.a/com.a.Main" before
                            // unflattening.
                            final ComponentName cn = ComponentName.unflattenFromString(component.substring(14, component.length() - 1));
                            
                            if (cn != null) {
                                if (isCalendar) {
                                    pack.packCalendars.put(cn, drawable);
                                }
                                else {
                                    int drawableId = getDrawableId(res, iconPack, drawable);
                                    
                                    
                                    // Entries whose drawable doesn't resolve are not stored at
                                    // all.
                                    if (drawableId != 0) {
                                        
                                        // Components of the non-beta package are also mapped under
                                        // the beta package with the same class, so both get the
                                        // icon.
                                        if (cn.getPackageName().equals("com.welrovan.smart.android")) {
                                            ComponentName beta = new ComponentName("com.welrovan.smart.android.beta", cn.getClassName());
                                            
                                            pack.packComponents.put(beta, drawableId);
                                        }
                                        
                                        pack.packComponents.put(cn, drawableId);
                                    }
                                }
                            }
                            
                            break;
                        }
                    }
                }
            }
            
            // Runs after the pack's own entries, so a component listed in both appfilters ends up
            // with the id from this second pass.
            parseLocalIconsPack(pack, pm, true);
            
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
            ActionUtils.reportNonFatal(pack.getContext() , pack.iconPack, e);
        }
    }
    
    private static void parseLocalIconsPack(final ThemePack pack, final PackageManager pm, boolean modifyPackage) {
        try {
            // Resources of the current pack, not of the beta package: names from the beta
            // appfilter only count when the current pack has such a drawable.
            final Resources res = pm.getResourcesForApplication(pack.iconPack);
            // The entries always come from the beta package's appfilter, whichever pack is
            // current. Only the drawables are looked up in pack.iconPack.
            final XmlPullParser parser = getXml(pm, "com.welrovan.smart.android.beta", APP_FILTER);
            
            // Empty?
            if (parser == null) return;
            
            int eventType;
            
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (parser.getName()) {
                        
                        case "calendar":
                        case "item": {
                            final boolean isCalendar = parser.getName().equals("calendar");
                            
                            final String component = parser.getAttributeValue(null, "component");
                            final String drawable = parser.getAttributeValue(null, isCalendar ? "prefix" : "drawable");
                            
                            // Same validation as in parsePack: the attributes must exist and the
                            // component must be wrapped in ComponentInfo{...}.
                            if (component == null || drawable == null || !component.startsWith("ComponentInfo{") || !component.endsWith("}")) {
                                continue;
                            }
                            
                            final ComponentName cn = ComponentName.unflattenFromString(component.substring(14, component.length() - 1));
                            
                            if (cn != null) {
                                if (isCalendar) {
                                    pack.packCalendars.put(cn, drawable);
                                } else {
                                    final int drawableId = getDrawableId(res, pack.iconPack, drawable);
                                    
                                    
                                    if (drawableId != 0) {
                                        
                                        // The duplication under the beta package name happens only
                                        // when the caller passes modifyPackage true.
                                        if (modifyPackage && cn.getPackageName().equals("com.welrovan.smart.android")) {
                                            ComponentName beta = new ComponentName("com.welrovan.smart.android.beta", cn.getClassName());
                    
                                            pack.packComponents.put(beta, drawableId);
                                        }
        
                                        pack.packComponents.put(cn, drawableId);
                                    }
                                }
                            }
                            
                            break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
    
    public static int getDrawableId(final Resources res, final String iconPack,  final String drawable) {
        if (res == null) return 0;
        
        // Tries the bare name as a drawable of the pack first; e.g. "ic_phone" in "com.x" falls
        // back below to "com.x:drawable/ic_phone".
        int id = res.getIdentifier(drawable, "drawable", iconPack);
        
        if (id <= 0) {
            id = res.getIdentifier(iconPack + ":drawable/" + drawable, null, null);
        }
        
        // 0 when res is null or neither lookup finds the drawable.
        return id;
    }
    
    
    /**
     * Reads the solid and stroke colors of the pack's user folder background drawable.
     * Returns {solid, stroke}, 0 where not found.
     */
    public static int[] parseUserFolderDrawable(final Context context, final ThemePack pack) {
        // Index 0 holds the solid color, index 1 the stroke color; each stays 0 when not found.
        final int[] colors = new int[]{0,0};
        
        if (pack.mDrawablesMap.containsKey("user_folder_bg")) {
            final int dr = getDrawableId(pack.getResource(), pack.iconPack, pack.mDrawablesMap.get("user_folder_bg"));
            
            // A "user_folder_bg" name that doesn't resolve returns the zeros without opening any
            // XML.
            if (dr == 0) return colors;
            
            final XmlResourceParser parser = context.getPackageManager().getXml(pack.iconPack, dr, null);
            
            if (parser == null) return colors;
            
            try {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        switch (parser.getName()) {
                            case "solid":
                                // Only the first attribute of solid is read, and it is used only
                                // when it starts with "#".
                                String color = parser.getAttributeValue(0);
                                
                                if (color.startsWith("#")) {
                                    colors[0] = Color.parseColor(color);
                                }
                            break;
                            case "stroke":
                                color = parser.getAttributeValue(0);
                                
                                // When the first stroke attribute is not a "#" value, the second
                                // is tried instead.
                                if (!color.startsWith("#")) {
                                    color = parser.getAttributeValue(1);
                                }
    
                                if (color.startsWith("#")) {
                                    colors[1] = Color.parseColor(color);
                                }
                            break;
                            
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure keeps the colors found so far; the finally block closes the
                // parser in every case.
                e.printStackTrace();
            } finally {
                parser.close();
            }
        }
        return colors;
    }
    
    
    public static XmlPullParser getXml(final PackageManager pm, final String pack, final String type) {
        try {
            
            final Resources res = pm.getResourcesForApplication(pack);
            // A compiled xml resource with this name takes priority over the asset.
            final int id = res.getIdentifier(type, "xml", pack);
            
            if (id != 0) {
                return pm.getXml(pack, id, null);
            }
            
            // Fallback: the asset "<type>.xml" is read into a string and fed to a new pull parser.
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            
            final XmlPullParser parser = factory.newPullParser();
            
            // Read whole and closed here, as no caller closes the parser's stream.
            parser.setInput(new StringReader(FolderDb.readFromFile(res.getAssets().open(type + ".xml"))));
            
            return parser;
            
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            // Missing package, missing asset or parser setup failure all end in null; callers must
            // check for it.
            Log.e("Error getXml", "Failed to get " + type);
        }
        return null;
    }
    
    private static String getImg(final XmlPullParser parser) {
        // First present attribute among img, img0, img1, img2, img3 in that order; null when none
        // is set.
        String img = parser.getAttributeValue(null, "img");
        
        if (img == null) {
            img = parser.getAttributeValue(null, "img0");
        }
        
        if (img == null) {
            img = parser.getAttributeValue(null, "img1");
        }
        
        if (img == null) {
            img = parser.getAttributeValue(null, "img2");
        }
        
        if (img == null) {
            img = parser.getAttributeValue(null, "img3");
        }
        
        return img;
    }
    
    private static List<String> getBaseImg(final XmlPullParser parser) {
        // Collects every present attribute among img, img0 to img3 in that fixed order; an empty
        // list when none are set.
        final List<String> imgs = new ArrayList<>();
        
        String img = parser.getAttributeValue(null, "img");
        
        if (img != null) {
            imgs.add(img);
        }
        
        img = parser.getAttributeValue(null, "img0");
        
        if (img != null) {
            imgs.add(img);
        }
        
        img = parser.getAttributeValue(null, "img1");
        
        if (img != null) {
            imgs.add(img);
        }
        
        img = parser.getAttributeValue(null, "img2");
        
        if (img != null) {
            imgs.add(img);
        }
        
        img = parser.getAttributeValue(null, "img3");
        
        if (img != null) {
            imgs.add(img);
        }
        
        return imgs;
    }
    
    
    /**
     * Holds the package, label and icon loaded from a resolved theme activity; iconPacks sorts by
     * label and reads package and label.
     */
    private static class IconPackInfo {
        String packageName;
        CharSequence label;
        Drawable icon;
        
        IconPackInfo(final ResolveInfo r, final PackageManager pm) {
            packageName = r.activityInfo.packageName;
            icon = r.loadIcon(pm);
            label = r.loadLabel(pm);
        }
    }
    
    public static Intent loadByTag(final Context mContext,
                                   final String intentUri) {
        
        
        // Plain substring checks on the URI string, tried in this order, so the first match wins:
        // a URI holding both the DIAL action and APP_CONTACTS yields the phone intent.
        if (intentUri.contains("action=android.intent.action.DIAL")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_phone");
        }
        
        if (intentUri.contains("category=android.intent.category.APP_CONTACTS")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_contact");
        }
        
        if (intentUri.contains("category=android.intent.category.APP_BROWSER")) {
            
            final Intent browserIntent = ControlPanelHanlder.getIntentByTag(mContext, "app_browser");
            // When the browser tag gives null, the chrome tag is tried as a fallback.
            if (browserIntent == null) return ControlPanelHanlder.getIntentByTag(mContext, "app_google_chrome");
            else return browserIntent;
        }
        
        // Some checks match the bare category name anywhere in the string, without the "category="
        // prefix.
        if (intentUri.contains("android.intent.category.APP_MESSAGING")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_message");
        }
        
        if (intentUri.contains("action=android.media.action.STILL_IMAGE_CAMERA")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_camera");
        }
        
        if (intentUri.contains("android.intent.category.APP_GALLERY")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_gallery");
        }
        
        if (intentUri.contains("android.intent.category.APP_EMAIL")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_email");
        }
        
        if (intentUri.contains("android.intent.category.CALCULATOR")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_calculator");
        }
        
        if (intentUri.contains("android.intent.category.PICK_DATA")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_filemanager");
        }
        
        if (intentUri.contains("android.intent.category.VIDEO_PLAYER")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_video");
        }
        
        if (intentUri.contains("android.intent.category.APP_MUSIC")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_music");
        }
        
        if (intentUri.contains("android.intent.category.FM_RADIO")) {
            return ControlPanelHanlder.getIntentByTag(mContext, "app_radio");
        }
        
        // Null when no check matches; a matched check may also return null from getIntentByTag.
        return null;
    }
    
    private static void setWallpaper(final Activity context, final Bitmap background) {
        final Point size = new Point();
        // The real display size, including system decorations, is the target size of the
        // wallpaper.
        context.getWindowManager().getDefaultDisplay().getRealSize(size);
        final int width = size.x;
        final int height = size.y;
        
        if (background == null) return;
        
        try {
            // Set before setBitmap; an exception below is ignored, so the flag stays set even if
            // the wallpaper isn't applied.
            SharedValues.mIsMyWallpaper = true;
            
            // Center-crops and scales the bitmap to exactly width by height.
            final Bitmap bitmap = ThumbnailUtils.extractThumbnail(background, width, height);
            
            final WallpaperManager wpm = WallpaperManager.getInstance(context);
            wpm.setBitmap(bitmap);
            wpm.suggestDesiredDimensions(width, height);
            
            // Set only after setBitmap succeeds, followed by an asynchronous blur update of the
            // new wallpaper.
            SharedValues.mShouldRestart = true;
            BlurWallpaperProvider.Companion
                    .getInstance(context.getApplicationContext()).updateAsync();
        } catch (Exception ignored) {}
    }
    
    public static void setWallpaper(final Activity context) {
        
        
        try {
            // Uses the theme currently loaded in DrawableFactory, so this reflects the pack last
            // reloaded, not necessarily the stored setting.
            final ThemePack theme = DrawableFactory.get(context).getTheme();
            
            final PackageManager pm = context.getPackageManager();
            
            
            final Resources res = pm.getResourcesForApplication(theme.iconPack);
            
            Bitmap background = null;
            
            // A wallpaperId of 0 or a failed decode leaves background null, and the method returns
            // without touching the wallpaper.
            if (theme.wallpaperId != 0) {
                background = BitmapFactory.decodeResource(res, theme.wallpaperId);
            }
            
            if (background == null) return;
            
            setWallpaper(context, background);
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
}
