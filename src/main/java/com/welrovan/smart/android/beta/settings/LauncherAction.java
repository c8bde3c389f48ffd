/*
 * Defines the integer action ids that gesture preferences store and dispatches each id to the
 * matching launcher operation through the ILauncher callbacks. Most actions call straight into the
 * launcher. Screen lock uses DevicePolicyManager and needs this app to be an active device admin.
 * The notification actions call hidden StatusBarManager methods by reflection. Two helpers check
 * or remove the app's device admin status; on any failure they return false.
 */
package com.welrovan.smart.android.beta.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;

import java.lang.reflect.Method;

public class LauncherAction {

    /**
     * These ids are persisted in preferences by AppSettings, so existing values must not be
     * renumbered.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LOCK = 1;
    public static final int ACTION_BOOST = 2;
    public static final int ACTION_OPEN_SEARCH = 3;
    public static final int ACTION_SHOWAPPS = 4;
    public static final int ACTION_NOTIFICATION = 5;
    public static final int ACTION_THEME = 6;
    public static final int ACTION_SETTINGS = 7;
    public static final int ACTION_SHOWRECENT = 8;
    public static final int ACTION_SHOWMENU = 9;
    public static final int ACTION_SYSTEM_SETTINGS = 10;
    public static final int ACTION_WALLPAPER = 11;
    public static final int ACTION_NOTIFICATION_SWITCH = 12;


    /**
     * Any failure, such as a missing policy service, is reported as false rather than thrown.
     */
    public static boolean isDeviceAdminEnabled(Context c) {
        try {
            DevicePolicyManager policyManager
                    = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(c, DeviceAdminReceiver.class);
            return policyManager.isAdminActive(componentName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when the admin was active and removal was requested; returns false when it
     * was not active or when any call failed.
     */
    public static boolean setDeviceAdminDeactivated(Context c) {
        try {
            DevicePolicyManager policyManager
                    = (DevicePolicyManager) c.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(c, DeviceAdminReceiver.class);
            if (policyManager.isAdminActive(componentName)) {
                policyManager.removeActiveAdmin(componentName);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Callbacks the launcher activity provides; activity() supplies the context used for system
     * services, dialogs and intents.
     */
    public interface ILauncher {

        Activity activity();

        Class<? extends Activity> getActivityClass();

        boolean isInOverviewMode();

        void showRecent();

        void openSearch();

        void showMenu();

        void showAppDrawer();

        void startWallpaper();

        void boost();

        void startThemeSettings();

        void onNewTheme();

        void startSettings();

        void startLauncherSettings();

        void onNotificationAccess();

        void openSearchSettings();
    }

    /**
     * Returns true when the action was handled or a prompt was shown. It returns false for a null
     * launcher, while the launcher is in overview mode, for ACTION_NONE, for unknown ids and when
     * a notification call fails.
     */
    public static boolean onAction(int actionId, final ILauncher launcher) {
        if (launcher == null) return false;
        if (launcher.isInOverviewMode()) return false;
        switch (actionId) {
            case LauncherAction.ACTION_NONE:
                return false;
            case LauncherAction.ACTION_BOOST:
                launcher.boost();
                return true;
            case LauncherAction.ACTION_LOCK:
                try {

                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) launcher.
                            activity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                    // lockNow throws a SecurityException when this app is not an active device
                    // admin, which leads to the catch below.
                    devicePolicyManager.lockNow();
                    return true;
                } catch (Exception e) {
                    // Explains the need for device admin and offers to open the system device
                    // admin screen; the case still returns true because the gesture was answered
                    // with the prompt.
                    new AlertDialog.Builder(launcher.activity())
                            .setTitle("Device Admin Required")
                            .setMessage("To lock your screen by gesture, OpenLauncher require "
                                    + "Device Administration, please enable it in the settings to use this features. The force-lock policy will only be used for locking the screen via gesture")
                            .setPositiveButton("Enable", (di, i) -> {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
                                launcher.activity().startActivity(intent);
                            })
                            .create().show();

                    return true;
                }
            case LauncherAction.ACTION_NOTIFICATION:
                try {
                    // StatusBarManager and its panel methods are not public API, so they are found
                    // by reflection; any lookup or invocation error returns false.
                    Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

                    Method showNotifications;

                    showNotifications = statusbarManager.getMethod("expandNotificationsPanel");
                    showNotifications.invoke(launcher.activity().getSystemService("statusbar"));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            case LauncherAction.ACTION_NOTIFICATION_SWITCH:
                try {
                    Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

                    Method showNotifications;

                    // Same reflection as above, but it opens the quick settings panel instead of
                    // the notification list.
                    showNotifications = statusbarManager.getMethod("expandSettingsPanel");
                    showNotifications.invoke(launcher.activity().getSystemService("statusbar"));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            case LauncherAction.ACTION_OPEN_SEARCH:
                launcher.openSearch();
                return true;
            case LauncherAction.ACTION_SHOWAPPS:
                launcher.showAppDrawer();
                return true;
            case LauncherAction.ACTION_SETTINGS:
                launcher.startLauncherSettings();
                return true;
            case LauncherAction.ACTION_SHOWRECENT:
                launcher.showRecent();
                return true;
            case LauncherAction.ACTION_SHOWMENU:
                launcher.showMenu();
                return true;
            case LauncherAction.ACTION_SYSTEM_SETTINGS:
                launcher.startSettings();
                return true;
            case LauncherAction.ACTION_WALLPAPER:
                launcher.startWallpaper();
                return true;
            case LauncherAction.ACTION_THEME:
                launcher.startThemeSettings();
                return true;
            default:
                return false;
        }
    }
}
