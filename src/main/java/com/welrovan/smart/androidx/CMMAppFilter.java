/*
 * Keeps two sets of ComponentKey strings in the shared launcher preferences: one for apps hidden
 * from the launcher and one for apps excluded from search. The hidden set is read against icon
 * pack status, so a stored key hides an ordinary app but shows an icon pack provider. Components
 * from this app's own package ignore the set. Each write path reads a copy of the set, drops the
 * key and re-adds it if needed, stores the set, then asks the model to reload packages for every
 * user profile. migratePreferences moves entries from the older AppSettings and SearchSettings
 * lists into these sets.
 */
package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserHandle;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.UserManagerCompat;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;
import com.welrovan.smart.androidx.utils.ActionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CMMAppFilter extends NexusAppFilter {
  /**
   * Preference key for the hidden set, which resetAppFilter also writes as empty.
   */
  public static final String HIDE_APPS_PREF = "all_apps_hide";
  public static final String EXCLUDED_SEARCH_APPS_PREF = "exclude_search_apps";
  private final Context mContext;

  public CMMAppFilter(Context context) {
    super(context);
    mContext = context;
  }

  @Override public boolean shouldShowApp(ComponentName app, UserHandle user) {
    ComponentKey key = new ComponentKey(app, user);
    return !isHiddenApp(mContext, key);
  }

  /**
   * An empty stored set clears every hide choice, so ordinary apps show again. Icon pack providers
   * then count as hidden, because isHiddenApp finds no key to invert them.
   */
  public static void resetAppFilter(Context ctx) {
    SharedPreferences prefs = Utilities.getPrefs(ctx);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(HIDE_APPS_PREF, new HashSet<>());
    editor.apply();
  }

  public static void hideComponent(Context ctx, ComponentKey key, boolean hidden) {
    setComponentNameState(ctx, key, hidden);
  }

  /**
   * Each old list entry is turned into a ComponentKey string. The new sets are replaced, not
   * merged, and each old list is cleared right after its converted entries are written.
   */
  public static void migratePreferences(Context ctx) {
    try {
      ArrayList<String> list = AppSettings.get(ctx).getHiddenAppsList();
      Set<String> resultSet = new HashSet<>();
      for (String app : list) {
        ComponentKey key = new ComponentKey(ctx, app);
        resultSet.add(key.toString());
      }
      setHiddenApps(ctx, resultSet);
      AppSettings.get(ctx).setHiddenAppsList(new ArrayList<>());

      list = SearchSettings.get(ctx).excludeAppInSearch();
      resultSet = new HashSet<>();
      for (String app : list) {
        ComponentKey key = new ComponentKey(ctx, app);
        resultSet.add(key.toString());
      }
      setHiddenAppsSearch(ctx, resultSet);

      SearchSettings.get(ctx).excludeAppInSearch(new ArrayList<>());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static void setComponentNameState(Context ctx, ComponentKey key, boolean hidden) {
    String item = key.toString();
    Set<String> set = getHiddenApps(ctx);
    // Drops any earlier entry for the key, so after this call the key's presence reflects only the
    // new choice.
    while (set.contains(item)) {
      set.remove(item);
    }
    // Stored means hidden for an ordinary app and shown for an icon pack provider. Hiding a normal
    // app (true != false) stores its key, and showing a provider (false != true) stores it too.
    if (hidden != CustomIconUtils.isPackProvider(ctx, key.componentName.getPackageName())) {
      set.add(item);
    }
    setHiddenApps(ctx, set);
    // Reloading every profile makes the model run the filter again. If the launcher or its model
    // can't be reached, any Throwable falls back to ActionUtils.reload.
    try {
      LauncherModel model = Launcher.getLauncher(ctx).getModel();

      final UserManagerCompat userManager = UserManagerCompat.getInstance(ctx);
      for (UserHandle user : userManager.getUserProfiles()) {
        model.onPackagesReload(user);
      }
    } catch (Throwable e) {
      ActionUtils.reload(ctx);
    }
  }

  /**
   * A plain membership test, without the icon pack inversion that isHiddenApp applies;
   * isExcludedSearch uses it when search shares the hidden set.
   */
  public static boolean isHiddenAppNoTheme(Context ctx, ComponentKey key) {
    return getHiddenApps(ctx).contains(key.toString());
  }

  public static boolean isHidden(Context ctx, ComponentKey key) {
    return isHiddenApp(ctx, key);
  }

  static boolean isHiddenApp(Context ctx, ComponentKey key) {
    // Components from this app's own package skip the stored set: those whose class name contains
    // ".Launcher" are hidden, and the rest are always shown.
    if (key.componentName != null && ctx.getPackageName().equals(key.componentName.getPackageName())) {
      if (key.componentName.getClassName() != null && key.componentName.getClassName().contains(".Launcher")) {
        return true;
      }
      return false;
    }
    // Icon pack providers count as hidden unless their key is in the stored set, which then shows
    // them, as setComponentNameState stores it.
    return getHiddenApps(ctx).contains(key.toString()) != CustomIconUtils.isPackProvider(ctx, key.componentName.getPackageName());
  }

  private static Set<String> getHiddenApps(Context ctx) {
    SharedPreferences prefs = Utilities.getPrefs(ctx);
    // Copies the stored set, because the set SharedPreferences returns must not be modified;
    // callers can then change the copy freely. A missing key gives an empty set.
    return new HashSet<>(prefs.getStringSet(HIDE_APPS_PREF, new HashSet<>()));
  }

  private static void setHiddenApps(Context ctx, Set<String> hidden) {
    SharedPreferences prefs = Utilities.getPrefs(ctx);
    // apply() writes to disk asynchronously, but the in-memory preferences hold the new set at
    // once.
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(HIDE_APPS_PREF, hidden);
    editor.apply();
  }

  /// Search Exclude
  public static void hideComponentSearch(Context ctx, ComponentKey key, boolean hidden) {
    // With hideHiddenAppInSearch on, search follows the hidden set, so this call also changes
    // launcher visibility. Otherwise only the separate search set changes.
    if (AppSettings.get(ctx).hideHiddenAppInSearch()) {
      setComponentNameState(ctx, key, hidden);
    } else {
      setComponentNameStateSearch(ctx, key, hidden);
    }
  }

  private static void setComponentNameStateSearch(Context ctx, ComponentKey key, boolean hidden) {
    String item = key.toString();
    Set<String> set = getHiddenAppsSearch(ctx);
    while (set.contains(item)) {
      set.remove(item);
    }
    // The search set is read as it is (isExcludedSearchApp), so an excluded app's key is stored.
    if (hidden) {
      set.add(item);
    }
    setHiddenAppsSearch(ctx, set);
    // Same reload-all-profiles step and fallback as setComponentNameState.
    try {
      LauncherModel model = Launcher.getLauncher(ctx).getModel();

      final UserManagerCompat userManager = UserManagerCompat.getInstance(ctx);
      for (UserHandle user : userManager.getUserProfiles()) {
        model.onPackagesReload(user);
      }
    } catch (Throwable e) {
      ActionUtils.reload(ctx);
    }
  }

  public static boolean isExcludedSearch(Context ctx, ComponentKey key) {
    // A hard-coded package whose class name contains ".Launcher" is always excluded from search,
    // whatever either set holds.
    if (key.componentName.getPackageName().equals("com.welrovan.smart.android.beta") && key.componentName.getClassName().contains(".Launcher")) {
      return true;
    }
    // In shared-set mode this uses raw membership, so an icon pack provider is excluded only when
    // its key is stored, unlike in isHiddenApp.
    if (AppSettings.get(ctx).hideHiddenAppInSearch()) {
      return isHiddenAppNoTheme(ctx, key);
    } else {
      return isExcludedSearchApp(ctx, key);
    }
  }

  private static boolean isExcludedSearchApp(Context ctx, ComponentKey key) {
    return getHiddenAppsSearch(ctx).contains(key.toString());
  }

  private static Set<String> getHiddenAppsSearch(Context ctx) {
    SharedPreferences prefs = Utilities.getPrefs(ctx);
    // Returns a copy for the same reason as getHiddenApps.
    return new HashSet<>(prefs.getStringSet(EXCLUDED_SEARCH_APPS_PREF, new HashSet<>()));
  }

  private static void setHiddenAppsSearch(Context ctx, Set<String> hidden) {
    SharedPreferences prefs = Utilities.getPrefs(ctx);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(EXCLUDED_SEARCH_APPS_PREF, hidden);
    editor.apply();
  }

  /**
   * Clears search exclusions only; the hidden set is untouched, so in shared-set mode search
   * results still follow it.
   */
  public static void resetAppFilterSearch(Context ctx) {
    SharedPreferences prefs = Utilities.getPrefs(ctx);
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet(EXCLUDED_SEARCH_APPS_PREF, new HashSet<>());
    editor.apply();
  }
}
