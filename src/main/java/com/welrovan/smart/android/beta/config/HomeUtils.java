/*
 * Static helpers around the HOME intent. One reads which package resolves it now, one sends the
 * user to a screen where the default home can be chosen, and one clears this package's own default
 * choices.
 */
package com.welrovan.smart.android.beta.config;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Default-home helpers: whether this app is the default home, and asking the user to pick it.
 */
public class HomeUtils {

    public static boolean isDefaultSet(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // With flags 0, the result is the chosen default when one exists. Otherwise it is the
        // system chooser, which belongs to another package, so the check is false.
        ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null
                && activity.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Asks for the home role where the system has one, otherwise opens the home settings, and as
     * a last resort the home chooser.
     */
    public static void selectHome(Activity activity, Class<? extends Activity> activityClass, ComponentName component) {
        try {
            // RoleManager and ROLE_HOME exist from Android 10 (API 29) on; older releases go
            // straight to the home settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = activity.getSystemService(RoleManager.class);
                if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                    activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME), 0);
                    return;
                }
            }
            activity.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } catch (Exception e) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(Intent.createChooser(home, null));
        }
    }

    /**
     * Drops the default-app choices recorded for this package, so the system asks again.
     */
    public static void cleanHome(Activity activity) {
        // Clears only this package's preferred-activity entries, so it changes anything only while
        // this app is the chosen default.
        activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());
    }
}
