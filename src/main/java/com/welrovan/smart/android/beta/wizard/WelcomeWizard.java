/*
 * Drives the prompts and upkeep that run each time the launcher finishes loading. onLoadComplete
 * counts launches in the "_welcome" preferences, refreshes the theme catalogue at most once a day
 * when online, then picks at most one prompt per launch in fixed priority: set-default dialog,
 * notification-access dialog, theme suggestion, and otherwise a home cleanup when the launcher is
 * still not the default. showNotification posts or cancels a set-default reminder depending on
 * whether the launcher is already the default home, and getNotificationChannelId creates that
 * reminder's channel on Android O and above.
 */
package com.welrovan.smart.android.beta.wizard;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;

import java.util.List;

public class WelcomeWizard {

    /**
     * Creates the channel only if it does not exist yet, so an existing channel keeps its settings
     * and a changed name or importance here does not reach devices that already have it. The
     * channel is silent and hides its content on the lock screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String getNotificationChannelId(Context context, @NonNull String channelId, @NonNull String channelName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return channelId;
    }

    public static void showNotification(final Activity activity, final Class<? extends Activity> activityLauncherClass, Class<? extends Activity> activityClass) {
        if (HomeUtils.isDefaultSet(activity)) {
            // With the launcher already the default home, the badge is reset to 0 and the reminder
            // is cancelled; 234 must stay the same id used by notify below.
            ThemeUtils.get().setLocalBadge(activity, activityClass, 0);
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(234);
            return;
        }

        try {
            Notification notification = null;
            final NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O onward a notification must name a channel; older versions use the
                // channel-less constructor.
                notificationBuilder = new NotificationCompat.Builder(activity, getNotificationChannelId(activity, "set_default_channel", "Set Default Reminder"));
            } else {
                notificationBuilder = new NotificationCompat.Builder(activity);
            }
            notificationBuilder.setContentText(activity.getString(R.string.dialog_setdefault_message));
            notificationBuilder.setContentTitle(activity.getString(R.string.setting_title_home));
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_home);

            Intent reintent = new Intent(activity, activityLauncherClass);
            // REORDER_TO_FRONT brings an existing instance of the launcher activity forward
            // instead of stacking a new one, and the intent carries the extra setDefault=1.
            reintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            reintent.putExtra("setDefault", 1);
            // From S onward a mutability flag is required; FLAG_CANCEL_CURRENT replaces any
            // earlier pending intent with request code 3, while older versions update its extras
            // in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 3, reintent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(234, notification);
            // Posting the reminder sets the badge to -2; the default-set branch above puts it back
            // to 0.
            ThemeUtils.get().setLocalBadge(activity, activityClass, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLoadComplete(LauncherAction.ILauncher iLauncher) {
        Activity activity = iLauncher.activity();
        SharedPreferences preferences = activity.getSharedPreferences("_welcome", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Read before the writes below, so these values describe the previous launch.
        long launchCount = preferences.getLong("launch_count", 0);
        long lastLaunch = preferences.getLong("last_launch_time", 0);
        long lastThemeTime = preferences.getLong("last_theme_time", 0);
        editor.putLong("last_launch_time", System.currentTimeMillis());
        editor.putLong("launch_count", launchCount + 1L);
        // Refreshes at most once per 86400000 ms (24 h) and only with a network; the timestamp is
        // stored even though the load's outcome is never checked.
        if (System.currentTimeMillis() - lastThemeTime > 86400000 && Tool.isNetworkAvailable(activity)) {
            editor.putLong("last_theme_time", System.currentTimeMillis());
            loadTheme(iLauncher);
        }
        // apply updates the in-memory preferences at once, so the read of last_theme_time further
        // down sees a refresh made in this call, and a refresh and a theme suggestion never happen
        // in the same call.
        editor.apply();

        // The very first launch only records its counters and shows nothing.
        if (launchCount == 0) {
            return;
        }

        // 900000 ms is 15 minutes since the previous launch; a relaunch after 10 minutes skips
        // this dialog and falls through to the later checks.
        if (launchCount > 0 && !HomeUtils.isDefaultSet(activity) && System.currentTimeMillis() - lastLaunch > 900000) {
            DialogUtils.showDefaultDialog(activity, iLauncher.getActivityClass());
            return;
        }

        long lastNotification = preferences.getLong("last_notification_time", 0);
        // 86400000 / 4 * 3 is exact integer math giving 64800000 ms, so the notification dialog
        // can reappear every 18 h while notifications stay disabled.
        if ((System.currentTimeMillis() - lastNotification) > (86400000 / 4 * 3) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !Tool.isNotificationEnabled(activity)) {
            DialogUtils.showNotificationDialog(iLauncher);
            // The editor was already applied once; applying it again commits this new value along
            // with the earlier puts.
            editor.putLong("last_notification_time", System.currentTimeMillis()).apply();
            return;
        }

        long lastTheme = preferences.getLong("last_theme_time", 0);
        long lastChangeTheme = AppSettings.get().getLastThemeChange();
        // 43200000 ms is 12 h since the last theme change; hasShownThemeDialog comes last in the
        // condition, so it only runs, and may show a dialog, once both time limits have passed.
        if (System.currentTimeMillis() - lastChangeTheme > 43200000 && System.currentTimeMillis() - lastTheme > 86400000
                && hasShownThemeDialog(activity)) {
            editor.putLong("last_theme_time", System.currentTimeMillis()).apply();
            return;
        }

        // Reached only when none of the prompts above was shown.
        if (launchCount > 1 && !HomeUtils.isDefaultSet(activity)) {
            HomeUtils.cleanHome(activity);
        }
    }

    /**
     * Suggests a theme only while the launcher's own icon pack is active. It offers the first
     * installed theme in list order that is not the launcher itself and has the
     * "com.welrovan.smart" prefix. Returns true only when a dialog was requested.
     */
    private static boolean hasShownThemeDialog(Activity activity) {
        String pkg = AppSettings.get(activity).getIconPack();
        if (pkg == null) {
            return false;
        }
        if (!pkg.equals(activity.getPackageName())) {
            return false;
        }
        // The order of this list decides which theme is suggested when several qualify.
        List<ThemeEntity> entityList = LocalThemeManager.getInstalledThemes(activity);
        ThemeEntity entity = null;
        for (ThemeEntity themeEntity : entityList) {
            if (!themeEntity.getPackageName().equals(activity.getPackageName())
                    && themeEntity.getPackageName().startsWith("com.welrovan.smart")) {
                entity = themeEntity;
                break;
            }
        }

        if (entity != null) {
            DialogUtils.showThemeDialog(activity, entity.getName(), entity.getPackageName());
            return true;
        }
        return false;
    }

    private static void loadTheme(final LauncherAction.ILauncher launcher) {
        // Only refreshes the theme cache; the result is ignored
        RequestServiceImpl.get().loadThemes(launcher.activity().getApplicationContext(), result -> {});
    }
}
