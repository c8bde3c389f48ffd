/*
 * Builds and shows the launcher's modal prompts: rating the launcher, granting notification
 * access, making the launcher the default home, applying or rating an installed theme, a generic
 * two-button confirm, and promoting a new theme. Each show method follows the same sequence:
 * create a Dialog on the given activity, drop the title bar, make the window background
 * transparent so the inflated layout draws its own frame, wire the buttons, then show. Theme rate
 * prompts share the private preferences "_theme_rate", where launchTheme and showThemeRateDialog
 * write per-package timestamps and counts that getRateThemePackage reads to decide whether a
 * prompt is due. getIconFromPackageName supplies the icons that the default and theme dialogs
 * display.
 */
package com.welrovan.smart.android.beta.wizard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.widget.R;

/**
 * Holds no fields; the only state it keeps lives in the dialogs themselves and in
 * SharedPreferences.
 */
public class DialogUtils {
    /**
     * Rate opens the store page for the launcher's own package and Later only dismisses; nothing
     * is recorded here, so how often this appears is up to the caller.
     */
    public static void showRateDialog(final Activity launcher) {
        final Dialog dialog = new Dialog(launcher);
        // Feature requests must come before setContentView, which the order here keeps; the
        // framework rejects a feature request once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can return null, so it is checked before the default dialog background is
        // replaced with a transparent one.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = launcher.getLayoutInflater();
        // Inflated with a null parent because the dialog supplies the container through
        // setContentView.
        View view = inflater.inflate(R.layout.layout_boost_rate, null);
        dialog.setContentView(view);
        view.findViewById(R.id.btn_boost_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ThemeUtils.openMarketPackage(launcher, launcher.getPackageName());
            }
        });
        view.findViewById(R.id.btn_boost_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * OK hands control to the launcher through onNotificationAccess before dismissing; cancel only
     * dismisses.
     */
    public static void showNotificationDialog(final LauncherAction.ILauncher iLauncher) {
        final Dialog dialog = new Dialog(iLauncher.activity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = iLauncher.activity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_notification_layout, null);
        dialog.setContentView(view);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iLauncher.onNotificationAccess();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prefers a high-density icon read straight from the target package's resources and falls back
     * to the package manager's icon. It returns null only when the package cannot be found; for
     * example, an uninstalled name makes both lookups fail.
     */
    public static Drawable getIconFromPackageName(String packageName, Context context) {
        Drawable icon = null;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            // The package context's Resources belong to the other app, so the icon resource id
            // from its ApplicationInfo resolves there and not in this app's resources.
            Context otherContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);

            // DENSITY_XXXHIGH exists from API 18 (JELLY_BEAN_MR2), so older devices go straight to
            // the XXHIGH lookup below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                icon = otherContext.getResources().getDrawableForDensity(info.applicationInfo.icon, DisplayMetrics.DENSITY_XXXHIGH);
            if (icon == null)
                icon = otherContext.getResources().getDrawableForDensity(info.applicationInfo.icon, DisplayMetrics.DENSITY_XXHIGH);

            // Any exception in this block, such as a missing package or resource, is swallowed and
            // control falls to the generic lookup.
            if (icon != null)
                return icon;
        } catch (Exception ignore) {
        }

        ApplicationInfo appInfo;
        try {
            appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
        // loadIcon falls back to the system default icon when the app declares none, so a found
        // package yields a non-null result.
        icon = appInfo.loadIcon(manager);
        return icon;
    }

    /**
     * If the launcher is already the default home this returns at once and launcher.boost() is not
     * called; otherwise both buttons call boost after dismissing, and only OK first starts home
     * selection.
     */
    public static void showDefaultFirstDialog(final Activity activity, LauncherAction.ILauncher launcher, final Class<? extends Activity> activityClass) {
        if (HomeUtils.isDefaultSet(activity))
            return;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.cling_setdefault_layout, null);
        dialog.setContentView(view);

        Drawable iconDrawable = getIconFromPackageName(activity.getPackageName(), activity);
        if (iconDrawable != null) {
            ImageView imageView = view.findViewById(R.id.theme_icon);
            imageView.setImageDrawable(iconDrawable);
        }

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launcher.boost();
            }
        });
        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The same activity class is passed both directly and as a ComponentName built
                // from this activity's package.
                HomeUtils.selectHome(activity, activityClass, new ComponentName(activity, activityClass));
                launcher.boost();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showDefaultFirstDialog but with its own layout and no boost call;
     * onLoadComplete in WelcomeWizard uses it.
     */
    public static void showDefaultDialog(final Activity activity, final Class<? extends Activity> activityClass) {
        if (HomeUtils.isDefaultSet(activity))
            return;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_setdefault_layout, null);
        dialog.setContentView(view);

        ImageButton btnCancel = view.findViewById(R.id.dialog_cancel);

        Drawable iconDrawable = getIconFromPackageName(activity.getPackageName(), activity);
        if (iconDrawable != null) {
            ImageView imageView = view.findViewById(R.id.theme_icon);
            imageView.setImageDrawable(iconDrawable);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HomeUtils.selectHome(activity, activityClass, new ComponentName(activity, activityClass));
            }
        });
        dialog.show();
    }

    /**
     * Does nothing for a package that is not installed. The message is formatted with themeName,
     * the icon comes from the theme's package, and Apply dismisses before handing the package to
     * ThemeUtils.applyTheme.
     */
    public static void showThemeDialog(final Activity activity, final String themeName, final String packageName) {
        if (!ThemeUtils.get().isInstalled(packageName))
            return;

        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_theme_layout, null);
        dialog.setContentView(view);
        TextView textView = view.findViewById(R.id.dialog_theme_name);
        textView.setText(activity.getString(R.string.dialog_theme_message, themeName));
        ImageButton btnCancel = view.findViewById(R.id.dialog_cancel);

        Drawable iconDrawable = getIconFromPackageName(packageName, activity);
        if (iconDrawable != null) {
            ImageView imageView = view.findViewById(R.id.theme_icon);
            imageView.setImageDrawable(iconDrawable);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ThemeUtils.applyTheme(activity, packageName);
            }
        });
        dialog.show();
    }

    /**
     * Writes only the "time_" key that getRateThemePackage reads as the last prompt time, so
     * launching a theme pushes its rate prompt back by the current tier's wait without changing
     * the count. Null, empty and the launcher's own package are ignored.
     */
    public static void launchTheme(Activity activity, final String packageName) {
        if (packageName == null || packageName.isEmpty() || packageName.equals("com.welrovan.smart.android.beta"))
            return;
        SharedPreferences preferences = activity.getSharedPreferences("_theme_rate", Context.MODE_PRIVATE);
        preferences.edit().putLong("time_" + packageName, System.currentTimeMillis()).apply();
    }

    /**
     * Returns the current icon pack if it is due for a rate prompt, else null. Only packages with
     * the "com.welrovan.smart" prefix qualify, and never the launcher itself. The wait grows with
     * how often the prompt was shown: count 0 waits 10 min (600000 ms), 1–2 waits 10 h (36000000),
     * 3–4 waits 24 h (86400000), and 5 or more waits 48 h. A missing timestamp reads as 0, so the
     * first check is always due.
     */
    public static String getRateThemePackage(Activity activity) {
        String packageName = AppSettings.get(activity).getIconPack();
        if (packageName == null || packageName.equals("com.welrovan.smart.android.beta") || !packageName.startsWith("com.welrovan.smart"))
            return null;

        SharedPreferences preferences = activity.getSharedPreferences("_theme_rate", Context.MODE_PRIVATE);
        // The count key is "count" plus the package with no underscore, unlike "time_"; both keys
        // must stay identical to the ones showThemeRateDialog writes. Example: count 2 and a last
        // time 11 h ago give diff 39600000 > 36000000, so the package is returned.
        int rateCount = preferences.getInt("count" + packageName, 0);
        long lastTime = preferences.getLong("time_" + packageName, 0);
        long diff = System.currentTimeMillis() - lastTime;
        if (rateCount < 1) {
            if (diff > 600000)
                return packageName;
        } else if (rateCount < 3) {
            if (diff > 36000000)
                return packageName;
        } else if (rateCount < 5) {
            if (diff > 86400000)
                return packageName;
        } else if (diff > 86400000 * 2) {
            return packageName;
        }
        return null;
    }

    /**
     * Records the showing, then shows the rate prompt for an installed theme; Rate opens the
     * theme's store page and Cancel only dismisses.
     */
    public static void showThemeRateDialog(final Activity activity, final String packageName) {
        String label = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = info.loadLabel(pm).toString();
        } catch (Exception ignored) {
            // If the label cannot be read, for example because the package was removed after the
            // due check, it returns before any count or time is stored.
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("_theme_rate", Context.MODE_PRIVATE);
        int rateCount = preferences.getInt("count" + packageName, 0);

        final SharedPreferences.Editor editor = preferences.edit();
        // The count and timestamp advance as soon as the dialog is built, whichever button is
        // pressed, so cancelling still moves to the next wait tier; the first showing stores count
        // 1, making the next wait 10 h.
        editor.putLong("time_" + packageName, System.currentTimeMillis()).putInt("count" + packageName, rateCount + 1).apply();

        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rate_theme_layout, null);
        dialog.setContentView(view);
        final TextView textView = view.findViewById(R.id.dialog_theme_name);
        textView.setText(activity.getString(R.string.dialog_rate_theme_message, label));
        ImageButton btnCancel = view.findViewById(R.id.dialog_cancel);

        Drawable iconDrawable = getIconFromPackageName(packageName, activity);
        if (iconDrawable != null) {
            ImageView imageView = view.findViewById(R.id.theme_icon);
            imageView.setImageDrawable(iconDrawable);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores the count from before this showing plus 5, e.g. 0 → 5, which moves the
                // package straight into the 48 h tier.
                editor.putInt("count" + packageName, rateCount + 5).apply();
                ThemeUtils.openMarketPackage(activity, packageName);
            }
        });
        dialog.show();
    }

    /**
     * Resolves the four string resource ids and delegates; each must be a valid id, because
     * getString throws Resources.NotFoundException otherwise.
     */
    public static void showTwoDialog(Activity activity, int title, int message, int ok, int cancel, final Runnable onOk) {
        showTwoDialog(activity, activity.getString(title), activity.getString(message), activity.getString(ok), activity.getString(cancel), onOk);
    }

    /**
     * Null title, ok or cancel keeps the text from the layout. A null message hides the subtitle
     * row. onOk is optional and runs after the dialog is dismissed.
     */
    public static void showTwoDialog(Activity activity, String title, final String message, String ok, String cancel, final Runnable onOk) {

        final Dialog dialog = new Dialog(activity);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_two_button, null);
        dialog.setContentView(view);

        if (title != null)
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);

        // GONE removes the subtitle from layout entirely, so the title and buttons close up with
        // no blank row.
        if (message != null)
            ((TextView) view.findViewById(R.id.dialog_subtitle)).setText(message);
        else
            view.findViewById(R.id.dialog_subtitle).setVisibility(View.GONE);

        Button buttonNegative = view.findViewById(R.id.dialog_negative);
        if (cancel != null)
            buttonNegative.setText(cancel);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonPostive = view.findViewById(R.id.dialog_positive);
        if (ok != null)
            buttonPostive.setText(ok);
        buttonPostive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onOk runs, so the callback never sees it on
                // screen.
                dialog.dismiss();
                if (onOk != null)
                    onOk.run();
            }
        });
        dialog.show();
    }

    /**
     * Only themes with the "com.welrovan.smart" prefix are promoted. A finishing or destroyed
     * activity is skipped, because showing a dialog on it fails with a bad window token.
     */
    public static void showNewThemeDialog(final Activity activity, final ThemeEntity theme, String icon, String image) {
        if (!theme.getPackageName().startsWith("com.welrovan.smart") || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_newtheme_layout, null);
        dialog.setContentView(view);
        // Glide loads the promo image asynchronously, and the request is bound to the activity's
        // lifecycle.
        Glide.with(activity).load(image).into((ImageView) view.findViewById(R.id.image_promo));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page is opened before the dismiss, the reverse of the order in the
                // rate dialogs.
                ThemeUtils.openMarketPackage(activity, theme.getPackageName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
