/*
 * Checks whether the app holds its runtime permissions plus the overlay and system-settings-write
 * grants, and walks an activity through getting any that are missing. Checks split on Android M,
 * below which runtime grants count as held. The apply methods classify each permission with
 * checkPermission, then take one step per call: a runtime request, the overlay screen, the
 * write-settings screen or the app details screen, each under a request code from
 * IOnPermissionActivity. onRequestPermissionsResult stores refusals in the "_permission" shared
 * preferences, and checkPermission reads them back to tell a first request from a permanent
 * refusal. Manufacturer-specific overlay intents cover devices where the standard screen does not
 * resolve.
 */
package com.welrovan.smart.android.beta.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.widget.ExpandableLayout;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static and the class keeps no fields; the only state it shares between calls
 * lives in the shared preferences it reads and writes through the passed context.
 */
public class PermisssionUtils {

    /**
     * True on Android 6.0 (M) and later, where dangerous permissions are granted at runtime and
     * the overlay and write-settings grants are separate settings; nearly every other method
     * branches on this first.
     */
    public static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Below M this reports true without asking the platform, so callers that need the pre-M
     * overlay state go through canDraw instead.
     */
    public static boolean canDrawOverlays(Context context) {
        return (!shouldAskPermission()) || Settings.canDrawOverlays(context);
    }

    /**
     * Below M the write-settings grant is not a separate setting, so true is returned there.
     */
    public static boolean canWrite(Context context) {
        return (!shouldAskPermission()) || Settings.System.canWrite(context);
    }

    /**
     * True only on M or later when the permission is not granted; an Activity is asked directly
     * and any other context goes through ContextCompat.
     */
    private static boolean shouldAskPermission(Context context, String permission) {
        boolean permissionNotGranted = false;
        if (shouldAskPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionResult;
                if (context instanceof Activity) {
                    permissionResult = ((Activity) context).checkSelfPermission(permission);
                } else {
                    permissionResult = ContextCompat.checkSelfPermission(context, permission);
                }
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    permissionNotGranted = true;
                }
            }
        }
        return permissionNotGranted;
    }

    /**
     * Maps a permission to a state for the request flows. Example on an Activity: a permission
     * never requested has no rationale and no stored flag, so ASK; after one refusal the rationale
     * turns true, so DENY; after a refusal where the rationale is false again, the flag stored by
     * onRequestPermissionsResult gives DISABLE, which callers send to a settings screen.
     * ALLOWED_ONCE is never returned here.
     */
    public static PermissionState checkPermission(Context context, String permission) {

        //Return PERMITTED if permission already granted or SDK < M
        if (!shouldAskPermission(context, permission)) {
            return PermissionState.PERMITTED;
        } else {
            // A non-Activity context cannot ask for a rationale, so any ungranted permission is
            // reported as DENY for it.
            if (!(context instanceof Activity) || ((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return PermissionState.DENY;
            } else {
                // The rationale is false both before the first request and after a permanent
                // refusal; the stored denial flag tells the two apart.
                if (isDeniedPermission(context, permission)) {
                    return PermissionState.DISABLE;
                } else {
                    return PermissionState.ASK;
                }
            }
        }
    }

    /**
     * Meant to be fed from the activity's permission result callback. grantResults must be at
     * least as long as permissions because both are read by the same index; each permission's flag
     * becomes true when refused and goes back to false when granted.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        int index = 0;
        for (String permission : permissions) {
            deniedPermission(activity, permission, grantResults[index] != PackageManager.PERMISSION_GRANTED);
            index++;
        }
    }

    /**
     * Writes false to the denial flag of every listed permission in one editor and one apply, so
     * later checkPermission calls give ASK rather than DISABLE for them while the rationale stays
     * false.
     */
    public static void deniedPermissions(Context context, List<String> permissions) {
        SharedPreferences.Editor editor = context.getSharedPreferences("_permission", Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean("denied_" + permission, false);
        }
        editor.apply();
    }

    /**
     * Key is "denied_" plus the permission name, for example denied_android.permission.CAMERA;
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate isDeniedPermission already sees the value.
     */
    public static void deniedPermission(Context context, String permission, boolean isdeny) {
        SharedPreferences.Editor editor = context.getSharedPreferences("_permission", Context.MODE_PRIVATE).edit();
        editor.putBoolean("denied_" + permission, isdeny).apply();
    }

    /**
     * Defaults to false when no flag was ever stored, which checkPermission reads as never
     * refused.
     */
    public static boolean isDeniedPermission(Context context, String permission) {
        return context.getSharedPreferences("_permission", Context.MODE_PRIVATE).getBoolean("denied_" + permission, false);
    }

    /**
     * Unlike checkPermission this ignores the stored flags and the rationale and asks only whether
     * the grant is held; below M it is always true.
     */
    public static boolean hasPermission(Context context, String permission) {
        if ((!shouldAskPermission()) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && ((context instanceof Activity) ? ((Activity) context).checkSelfPermission(permission) : ContextCompat.checkSelfPermission(context, permission)) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when it started something, either the runtime request or, after a permanent
     * refusal, the explanatory dialog leading to app settings; returns false below M or when fine
     * location is already permitted.
     */
    public static boolean onLocationPermission(Activity launcher) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        final PermissionState state = checkPermission(launcher, perms[0]);
        if (state == PermissionState.ASK || state == PermissionState.DENY) {
            firstTimeAskingPermission(launcher, Arrays.asList(perms));
            // The result comes back under REQUEST_CODE_PERMISSIONS_LOCATION, so the activity must
            // forward it to onRequestPermissionsResult for the denial flag to be kept.
            launcher.requestPermissions(perms, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCATION);
            return true;
        } else if (state == PermissionState.DISABLE) {
            showAlertForLocation(launcher);
            return true;
        }
        return false;
    }


    /**
     * Same pattern as onLocationPermission for storage write access, except that a permanent
     * refusal goes straight to the app settings screen; on Android 13 and later it returns false
     * at once, in step with getAllPermissions, which drops this permission there.
     */
    public static boolean onWallpaperPermission(Activity launcher) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        final PermissionState state = checkPermission(launcher, perms[0]);
        if (state == PermissionState.ASK || state == PermissionState.DENY) {
            PermisssionUtils.firstTimeAskingPermission(launcher, Arrays.asList(perms));
            launcher.requestPermissions(perms, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WALL);
            return true;
        } else if (state == PermissionState.DISABLE) {
            startAppSetting(launcher);
            return true;
        }
        return false;
    }

    /**
     * The full runtime set checked by hasAllPermission and requested by
     * onApplyAllPermissionRequest; storage write access is listed only below Android 13, so the
     * array has five entries before it and four from it on.
     */
    private static String[] getAllPermissions() {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CAMERA};
        } else {
            perms = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.CAMERA};
        }
        return perms;
    }

    /**
     * Same as getAllPermissions without CAMERA: four entries below Android 13 and three from it
     * on.
     */
    private static String[] getAllPermissionsNoLock() {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS};
        } else {
            perms = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS};
        }
        return perms;
    }

    /**
     * Covers only the runtime grants of the full set, not the overlay or write-settings grants,
     * and visits every entry even after a miss.
     */
    public static boolean hasAllPermissionEnabled(Activity launcher) {

        if (!shouldAskPermission()) return true;

        String[] perms = getAllPermissions();
        boolean all = true;
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(launcher, perms[i])) {
                all = false;
            }
        }
        return all;
    }

    /**
     * Same check over the set without CAMERA.
     */
    public static boolean hasAllPermissionEnabledNoLock(Activity launcher) {

        if (!shouldAskPermission()) return true;

        String[] perms = getAllPermissionsNoLock();
        boolean all = true;
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(launcher, perms[i])) {
                all = false;
            }
        }
        return all;
    }

    /**
     * Same loop and result as hasAllPermissionEnabledNoLock; showAlertForAllOther uses this one
     * for its early return.
     */
    public static boolean hasAllPermissionNoLock(Activity activity) {

        if (!shouldAskPermission()) return true;

        String[] perms = getAllPermissionsNoLock();
        boolean all = true;
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(activity, perms[i])) {
                all = false;
            }
        }
        return all;
    }

    /**
     * The strictest check: every runtime grant in the full set plus the overlay grant and, on M
     * and later, the write-settings grant. Below M the runtime loop is skipped and only the
     * overlay result counts. startAppSetting uses this to decide whether the settings screen is
     * still needed.
     */
    public static boolean hasAllPermission(Activity launcher) {

        // Read before the SDK split because canDraw has its own pre-M path through app ops.
        boolean canOverly = canDraw(launcher);

        if (!shouldAskPermission()) {
            return canOverly;
        }

        String[] perms = getAllPermissions();
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(launcher, perms[i])) {
                return false;
            }
        }

        return canOverly && canWrite(launcher);
    }

    /**
     * Runtime permissions that can still be prompted for (ASK or DENY) are requested together in
     * one call; only when none remain and some are DISABLE does it open app settings. Nothing
     * happens below M.
     */
    public static void onApplyAllPermissionRequestNoLock(Activity launcher) {
        if (!shouldAskPermission()) return;

        List<String> allowedList = new ArrayList<>();
        List<String> settingList = new ArrayList<>();

        for (String permission : getAllPermissionsNoLock()) {
            final PermissionState state = checkPermission(launcher, permission);
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                allowedList.add(permission);
            } else if (state == PermissionState.DISABLE) {
                settingList.add(permission);
            }
        }
        // One request per call; the result arrives under REQUEST_CODE_PERMISSIONS_ALL_NOLOCK, and
        // a later call moves on to whatever is still missing.
        if (allowedList.size() > 0) {
            firstTimeAskingPermission(launcher, allowedList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                launcher.requestPermissions(allowedList.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL_NOLOCK);
            }
        } else if (settingList.size() > 0) {
            startAppSetting(launcher);
        }
    }

    /**
     * Takes one step per call in a fixed priority: runtime request, then overlay screen, then
     * write-settings screen, then app settings for permanently refused permissions. Example: with
     * CAMERA in ASK and overlays off, the first call requests CAMERA only; once that is granted,
     * the next call opens the overlay screen. Below M only the overlay step applies.
     */
    public static void onApplyAllPermissionRequest(Activity launcher) {

        if (!shouldAskPermission()) {
            if (!canDraw(launcher)) {
                startOverdraw(launcher);
            }
            return;
        }

        List<String> allowedList = new ArrayList<>();
        List<String> settingList = new ArrayList<>();
        for (String permission : getAllPermissions()) {
            final PermissionState state = checkPermission(launcher, permission);
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                allowedList.add(permission);
            } else if (state == PermissionState.DISABLE) {
                settingList.add(permission);
            }
        }

        if (allowedList.size() > 0) {
            firstTimeAskingPermission(launcher, allowedList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                launcher.requestPermissions(allowedList.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL);
            }
        } else if (!canDraw(launcher)) {
            // canDraw and canWrite are read here at decision time, after the runtime loop, so a
            // grant made on an earlier screen is seen on the next call.
            startOverdraw(launcher);
        } else if (!canWrite(launcher)) {
            startWrite(launcher);
        } else if (settingList.size() > 0) {
            startAppSetting(launcher);
        }
    }


    /**
     * Search counts as enabled when READ_CONTACTS is held and, on M and later, the write-settings
     * grant too; below M it is true without further checks.
     */
    public static boolean hasAllSearchPermission(Activity launcher) {
        if (!shouldAskPermission()) {
            return true;
        }
        String perms[] = new String[]{Manifest.permission.READ_CONTACTS};
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(launcher, perms[i])) {
                return false;
            }
        }

        return canWrite(launcher);
    }

    /**
     * Requests READ_CONTACTS and CAMERA together when either can still be prompted for; otherwise
     * it explains and opens write settings when that grant is missing, and only then sends
     * permanent refusals to app settings.
     */
    public static void onSearchPermissionRequest(Activity launcher) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        List<String> allowedList = new ArrayList<>();
        List<String> settingList = new ArrayList<>();

        String perms[] = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA};
        for (String permission : perms) {
            final PermissionState state = checkPermission(launcher, permission);
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                allowedList.add(permission);
            } else if (state == PermissionState.DISABLE) {
                settingList.add(permission);
            }
        }
        if (allowedList.size() > 0) {
            firstTimeAskingPermission(launcher, allowedList);
            launcher.requestPermissions(allowedList.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_SEARCH);
        } else if (!canWrite(launcher)) {
            // showWriteSettingsAlert shows its dialog on the calling thread rather than through
            // runOnUiThread, so this method must run on the main thread when it reaches this
            // branch.
            showWriteSettingsAlert(launcher);
        } else if (settingList.size() > 0) {
            startAppSetting(launcher);
        }
    }

    /**
     * Adds the overlay and write-settings grants to hasLockerPermission; since hasLockerPermission
     * and canWrite are both true below M, only the overlay state decides there.
     */
    public static boolean hasLockerPermissionEnabled(Context context) {
        if (!hasLockerPermission(context)) {
            return false;
        }
        return canDraw(context) && canWrite(context);
    }

    /**
     * The lock screen runtime set is READ_PHONE_STATE and CAMERA, the same pair used by
     * canDrawLock and onApplyLockerPermission.
     */
    public static boolean hasLockerPermission(Context context) {
        if (!shouldAskPermission()) {
            return true;
        }
        String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(context, perms[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as hasLockerPermissionEnabled written out in one method; the lock screen dialogs
     * return early when it holds.
     */
    public static boolean canDrawLock(Context context) {
        boolean canOverly = canDraw(context);
        if (!shouldAskPermission()) {
            return canOverly;
        }
        String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        for (int i = 0; i < perms.length; i++) {
            if (!hasPermission(context, perms[i])) {
                return false;
            }
        }
        return canOverly && canWrite(context);
    }

    /**
     * Lock screen counterpart of onApplyAllPermissionRequest with the same one-step-per-call
     * order, reached only through the two lock screen dialogs. The overlay and write states are
     * read before the runtime loop but only used when no runtime request is made.
     */
    private static void onApplyLockerPermission(Activity activity) {
        if (!shouldAskPermission()) {
            if (!canDraw(activity)) {
                startOverdraw(activity);
            }
            return;
        }

        boolean canOverly = canDraw(activity);
        boolean canWrite = canWrite(activity);

        List<String> allowedList = new ArrayList<>();
        List<String> settingList = new ArrayList<>();

        String[] perms = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        for (String permission : perms) {
            final PermissionState state = checkPermission(activity, permission);
            if (state == PermissionState.ASK || state == PermissionState.DENY) {
                allowedList.add(permission);
            } else if (state == PermissionState.DISABLE) {
                settingList.add(permission);
            }
        }

        if (allowedList.size() > 0) {
            PermisssionUtils.firstTimeAskingPermission(activity, allowedList);
            activity.requestPermissions(allowedList.toArray(new String[0]), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCK);
        } else if (!canOverly) {
            startOverdraw(activity);
        } else if (!canWrite) {
            startWrite(activity);
        } else if (settingList.size() > 0) {
            startAppSetting(activity);
        }
    }

    /**
     * Header model for one section of the read-more dialog: a string resource for the title and a
     * drawable resource for the icon.
     */
    private static class Permission {
        public final int textId;
        public final int iconId;

        public Permission(final int textId, final int iconId) {
            this.textId = textId;
            this.iconId = iconId;
        }
    }

    /**
     * Contract for activities driving these flows. The overlay, write and app-setting codes come
     * back through activity results, since those screens are started with startActivityForResult;
     * the other six come back through permission results. All nine values differ, which keeps the
     * routing unambiguous.
     */
    public interface IOnPermissionActivity {
        int REQUEST_CODE_PERMISSIONS_ALL_NOLOCK = 0x3D8;
        int REQUEST_CODE_PERMISSIONS_ALL = 0x3DB;
        int REQUEST_CODE_PERMISSIONS_WALL = 0x3DA;
        int REQUEST_CODE_PERMISSIONS_LOCATION = 0X3D9;
        int REQUEST_CODE_PERMISSIONS_SEARCH = 0x3DC;
        int REQUEST_CODE_PERMISSIONS_LOCK = 0x3DD;
        int REQUEST_CODE_PERMISSIONS_OVERLAY = 0x3DE;
        int REQUEST_CODE_PERMISSIONS_WRITE = 0x3DF;
        int REQUEST_CODE_PERMISSIONS_APPSETTING = 0x3E0;

        boolean onActivityResultHandle(int requestCode, int resultCode, Intent data);

        boolean onRequestPermissionsResultHandle(int requestCode, final String[] permissions, final int[] grantResults);

        boolean hasPermissions();

        void requestPermisssion();
    }

    /**
     * ASK and DENY both lead to a runtime request, DISABLE leads to a settings screen and
     * PERMITTED means nothing to do.
     */
    public enum PermissionState {
        ASK,
        DENY,
        DISABLE,
        PERMITTED,
        ALLOWED_ONCE
    }


    /**
     * Every request flow calls this just before requestPermissions, with the same list it is about
     * to request.
     */
    public static void firstTimeAskingPermission(Context context, List<String> permissions) {

    }

    /**
     * Explains why location is needed and on Continue opens app settings; Cancel only closes.
     * Nothing is shown when fine location is already granted. The dialog is built on the calling
     * thread and only shown on the UI thread.
     */
    public static void showAlertForLocation(final Activity activity) {

        if (hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        String title = activity.getString(R.string.permission_dialog_title) + " " +
                activity.getString(R.string.permission_title_location);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.permission_desc_location)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    // startAppSetting checks hasAllPermission itself, so it opens nothing when the
                    // whole set, special grants included, is already held.
                    PermisssionUtils.startAppSetting(activity);
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);
    }

    /**
     * Continue runs onApplyAllPermissionRequest, Skip calls callback.start and Cancel only closes.
     * When hasAllPermission already holds nothing is shown, and callback.start is then not called
     * from here.
     */
    public static void showAlertForAll(final Activity activity, final SplashCallback callback) {

        if (hasAllPermission(activity)) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_other)
                .setMessage(R.string.permission_dialog_msg_all)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> onApplyAllPermissionRequest(activity))
                .setNeutralButton(R.string.btn_skip, (dialog1, which) -> callback.start())
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);
    }

    /**
     * withLock picks between the full set with the overlay and write grants and the set without
     * CAMERA and without the special grants, both for the early return and for the Continue
     * action.
     */
    public static void showAlertForAllOther(final Activity activity, final boolean withLock) {

        if (withLock) {
            if (hasAllPermission(activity)) {
                return;
            }
        } else {
            if (hasAllPermissionNoLock(activity)) {
                return;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_other)
                .setMessage(R.string.permission_dialog_msg_other)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    if (withLock) {
                        onApplyAllPermissionRequest(activity);
                    } else {
                        onApplyAllPermissionRequestNoLock(activity);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);
    }

    /**
     * Shown only while canDrawLock fails; Continue runs onApplyLockerPermission and leaves closing
     * to the dialog's default button behaviour.
     */
    public static void showAlertForLockScreen(final Activity activity) {
        if (canDrawLock(activity)) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_lockscreen)
                .setMessage(R.string.permission_dialog_msg_lockscreen_first)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    onApplyLockerPermission(activity);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);
    }

    /**
     * Same flow as showAlertForLockScreen with a different message, dismissing the dialog
     * explicitly after starting the step.
     */
    public static void showAlertForLockScreenOther(final Activity activity) {
        if (canDrawLock(activity)) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_lockscreen)
                .setMessage(R.string.permission_dialog_msg_lockscreen)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    onApplyLockerPermission(activity);
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);

    }

    /**
     * Targets only the overlay grant, so it checks canDraw rather than canDrawLock.
     */
    public static void showAlertForLockScreenOverlay(final Activity activity) {
        if (canDraw(activity)) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title_overlay)
                .setMessage(R.string.permission_dialog_msg_lockscreen_overlay)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    startOverdraw(activity);
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);
    }

    /**
     * Targets only the write-settings grant, so it returns early on canWrite alone.
     */
    public static void showAlertForLockScreenWrite(final Activity activity) {
        if (canWrite(activity)) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title_writesetting)
                .setMessage(R.string.permission_dialog_msg_lockscreen_write)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    startWrite(activity);
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        activity.runOnUiThread(dialog::show);
    }

    /**
     * Nothing is shown below M or when the grant is held. Unlike the other alerts, show is called
     * directly, so this must run on the main thread.
     */
    public static void showWriteSettingsAlert(final Activity activity) {
        if (!shouldAskPermission()) {
            return;
        }

        if (canWrite(activity)) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title_writesetting)
                .setMessage(R.string.permission_dialog_msg_search_write)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> startWrite(activity))
                .setNegativeButton(R.string.btn_not_now, null)
                .create()
                .show();
    }

    /**
     * Posts a notification whose tap opens the overlay settings screen, usable from a context that
     * cannot show a dialog. Below M or with a null context nothing happens, and any exception
     * while building or posting is swallowed, so a failure only means no notification.
     */
    public static void showAlertNotificationDrawPermission(Context context) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && context != null) {
            try {
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O a channel id is required; WelcomeWizard supplies it from the
                    // given id and name.
                    builder = new NotificationCompat.Builder(context, WelcomeWizard.getNotificationChannelId(context.getApplicationContext(), "_set_permission_channel", "Permission Alert"));
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                builder.setAutoCancel(true);
                builder.setContentText(context.getString(R.string.perm_notification_content));
                builder.setContentTitle(context.getString(R.string.perm_notification_title));
                builder.setSmallIcon(R.mipmap.ic_launcher_home);
                Intent intent = PermisssionUtils.getScreenOverlayIntent(context);
                // When no overlay screen resolves the notification is still posted, only without a
                // tap action.
                if (intent != null) {
                    // NEW_TASK is needed because the activity is started from outside an activity
                    // task; setFlags also replaces the no-history and exclude-from-recents flags
                    // set by getScreenOverlayIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int flag = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
                    // From Android S a PendingIntent must state its mutability, so IMMUTABLE is
                    // added and CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = android.app.PendingIntent.FLAG_CANCEL_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 41, intent, flag);
                    builder.setContentIntent(pendingIntent);
                }
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id means a repeated call replaces the earlier notification instead of
                // adding another.
                notificationManager.notify(237, notification);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the app details screen for this package, kept out of history and recents; the
     * fallback below returns the bare action with no package data.
     */
    public static Intent getAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        } catch (Exception ignored) {
            //Not critical
        }
        return new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    /**
     * On M and later the standard overlay screen is preferred when an activity resolves it;
     * otherwise, and always below M, a manufacturer intent is tried. Null means no screen
     * resolved, which canDraw below KitKat reads as granted.
     */
    public static Intent getScreenOverlayIntent(Context context) {

        if (shouldAskPermission()) {
            final Intent marsIntent = getOverayIntentMarshMallow(context);
            if (isCallable(context, marsIntent)) {
                return marsIntent;
            }
        }

        Intent other = getOverlayIntentOther(context);
        if (isCallable(context, other)) {
            // setFlags replaces any flags the manufacturer intent already carried.
            other.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            return other;
        }
        return null;
    }

    public static Intent getOverayIntentMarshMallow(Context context) {
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                , Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public static Intent getWriteSettingsIntent(Context context) {
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_WRITE_SETTINGS
                , Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    /**
     * Three paths: on M and later the platform setting; from KitKat to below M the app-ops mode
     * read through reflection; below KitKat granted unless some overlay screen can be opened. Each
     * reflective failure counts as granted, so startOverdraw then opens nothing.
     */
    public static boolean canDraw(Context context) {
        Context appContext = context.getApplicationContext();
        if (shouldAskPermission()) {
            return canDrawOverlays(appContext);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method dispatchMethod = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                dispatchMethod.setAccessible(true);
                //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
                int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), appContext.getPackageName());
                return (AppOpsManager.MODE_ALLOWED == mode);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return true;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return getScreenOverlayIntent(context) == null;
        }
    }


    // region vendors
    public static Intent getOverlayIntentOther(Context context) {
        // Matches Build.MANUFACTURER case-insensitively against five names; any other maker gives
        // null, which getScreenOverlayIntent treats as no screen.
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            return Huawei.overlay(context);

        } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            return Meizu.getOverlay(context);

        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return Oppo.getOverlay();

        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return Xiaomi.getOverlay(context);

        } else if (Build.MANUFACTURER.equalsIgnoreCase("zte")) {
            return ZTE.getOverlay();

        }
        return null;
    }

    public static class ZTE {
        /**
         * Returns an action-only intent; whether anything handles it is left to isCallable.
         */
        public static Intent getOverlay() {
            Intent intent = new Intent();
            intent.setAction("com.zte.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
            return intent;
        }
    }

    public static class Xiaomi {
        /**
         * Reads the UI version property: "V5" gets the standard app details screen, every other
         * value, "V8" included, the permission editor with the package name as an extra.
         */
        public static Intent getOverlay(Context context) {
            Intent intent;

            final String miuiVersion = getVersion("ro.miui.ui.version.name");
            switch (miuiVersion) {
                case "V5":
                    intent = appInfoDetail(context);
                    break;
                case "V8":
                default:
                    intent = permEditor(context);
                    break;
            }
            return intent;
        }

        /**
         * Sets no flags; getScreenOverlayIntent adds them when this intent is chosen.
         */
        public static Intent appInfoDetail(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        }

        private static Intent permEditor(Context context) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            // addFlags(0) leaves the flags unchanged.
            intent.addFlags(0);
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        }
    }

    public static class Oppo {
        /**
         * Only a version property starting with V3 yields an explicit component; V2 and anything
         * else, including the "1.0" fallback from getVersion, give null.
         */
        public static Intent getOverlay() {
            Intent intent;
            final String version = getVersion("ro.build.version.opporom");
            if (version.startsWith("V2")) {
                intent = null;

            } else if (version.startsWith("V3")) {
                intent = new Intent();
                intent.setClassName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
            } else {
                intent = null;
            }
            return intent;
        }
    }

    public static class Meizu {
        /**
         * Implicit intent carrying CATEGORY_DEFAULT, the category the default-only query in
         * isCallable matches against.
         */
        public static Intent getOverlay(Context context) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            return intent;
        }
    }

    public static class Huawei {
        /**
         * Chooses by the normalized value from getEmui: e3 opens the manufacturer's system manager
         * app, e5, e4 and unknown values the permission manager screen, and the failure value the
         * app details screen. Example: a property with the fifth-version prefix becomes e5 and
         * leads to perIntent.
         */
        public static Intent overlay(Context context) {
            Intent intent;

            final String emuiVersion = getEmui();
            switch (emuiVersion) {
                case "e3":   // emui 3.x
                    intent = systemMngrIntent(context);
                    break;
                case "e5":
                    intent = perIntent();
                    break;
                case "1.0": // version lookup failed
                    intent = getAppSettings(context);
                    break;
                default:
                    intent = perIntent();
                    break;
            }
            return intent;
        }

        /**
         * Collapses the raw property to e3, e4 or e5 by its prefix and returns any other value
         * unchanged, so the "1.0" from a failed lookup passes through to overlay.
         */
        public static String getEmui() {
            final String emuiVersion = getVersion("ro.build.version.emui");
            if (emuiVersion.startsWith("EmotionUI_3"))
                return "e3";
            else if (emuiVersion.startsWith("EmotionUI_4"))
                return "e4";
            else if (emuiVersion.startsWith("EmotionUI_5"))
                return "e5";
            else
                return emuiVersion;
        }


        /**
         * Explicit component for the manufacturer's startup list screen; overlay does not use it.
         */
        public static Intent startupListIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            return intent;
        }

        private static Intent perIntent() {
            Intent intent = new Intent();
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            return intent;
        }

        /**
         * Null when the system manager app has no launch intent, which isCallable then rejects.
         */
        private static Intent systemMngrIntent(Context context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if (intent == null) {
                return null;
            }
            return intent; // emui 3.x
        }
    }

    // endregion vendors

    public static boolean isCallable(Context context, Intent intent) {
        // Only activities that accept CATEGORY_DEFAULT count, matching how startActivity resolves
        // implicit intents, so true means at least one target can take the intent; a null intent
        // counts as not callable.
        if (intent == null) {
            return false;
        }

        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Reads a system property through the hidden SystemProperties.get(String) by reflection,
     * passing the Class object as receiver since the method is static. Any of the four reflective
     * failures returns the fallback "1.0", which the manufacturer helpers treat as an unknown
     * version.
     */
    public static String getVersion(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            return (String) get.invoke(c, key);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        }
        return "1.0";
    }

    /**
     * Returns false and opens nothing when the overlay grant is already held; otherwise starts the
     * overlay screen under REQUEST_CODE_PERMISSIONS_OVERLAY and returns true, or false when
     * starting throws.
     */
    public static boolean startOverdraw(Activity activity) {

        if (canDraw(activity)) {
            return false;
        }
        try {
            activity.startActivityForResult(PermisssionUtils.getScreenOverlayIntent(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_OVERLAY);
            return true;
        } catch (Exception ignored) {
            //Not critical if the settings screen fails to open
        }
        return false;
    }

    /**
     * Same pattern for the write-settings screen under REQUEST_CODE_PERMISSIONS_WRITE, gated on
     * canWrite.
     */
    public static boolean startWrite(Activity activity) {
        if (canWrite(activity)) {
            return false;
        }
        try {
            activity.startActivityForResult(PermisssionUtils.getWriteSettingsIntent(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WRITE);
            return true;
        } catch (Exception ignored) {
            //Not critical if the settings screen fails to open
        }
        return false;
    }

    /**
     * Gated on hasAllPermission, the full set with both special grants, whichever flow calls it;
     * the result comes back under REQUEST_CODE_PERMISSIONS_APPSETTING.
     */
    public static boolean startAppSetting(Activity activity) {
        if (hasAllPermission(activity)) {
            return false;
        }
        try {
            activity.startActivityForResult(PermisssionUtils.getAppSettings(activity), IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
            return true;
        } catch (Exception ignored) {
            //Not critical if the settings screen fails to open
        }
        return false;
    }

    /**
     * True when the stored show_search_permission setting, true by default, is on and the search
     * permissions are not all held.
     */
    public static boolean showSearch(Activity activity) {
        return SearchSettings.get().getBool("show_search_permission", true)
                && !PermisssionUtils.hasAllSearchPermission(activity);
    }

    /**
     * Builds an expandable list explaining each permission group, then lets the user continue to
     * callback.requestPermisssion, skip to callback.start, or cancel with no callback.
     */
    public static void showReadMoreDialog(final Activity activity, final SplashCallback callback) {

        final View view = activity.getLayoutInflater().inflate(R.layout.inclide_layout_permission, null);
        final ExpandableLayout el = view.findViewById(R.id.el);
        // Parents render a Permission header with an arrow for the expanded state; each child is a
        // single string resource id shown as text. updateState only flips the arrow when a section
        // toggles.
        el.setRenderer(R.layout.layout_parent_perm, R.layout.layout_child_perm, new ExpandableLayout.Renderer<Permission, Integer>() {
            @Override
            public void renderParent(final View view, final Permission model, final boolean isExpanded, final int parentPosition) {

                ((TextView) view.findViewById(R.id.tvParent)).setText(model.textId);
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(model.iconId);
                view.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable
                        .arrow_down);
            }

            @Override
            public void renderChild(final View view, final Integer model, final int childPosition) {
                ((TextView) view.findViewById(R.id.tvChild)).setText(model.intValue());
            }

            @Override
            public void updateState(final int parentPosition, final boolean isExpanded, final View parentView) {
                parentView.findViewById(R.id.arrow).setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable
                        .arrow_down);
            }
        });

        // The storage section appears only below Android 13, in step with getAllPermissions, and
        // is the only section opened at first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            final ExpandableLayout.Section<Permission, Integer> section1 = new ExpandableLayout.Section<>();
            section1.parent = new Permission(R.string.permission_title_storage, R.drawable.ic_folder_black_24dp);
            section1.children = R.string.permission_desc_storage;
            section1.expanded = true;
            el.addSection(section1);
        }

        // The remaining six sections are always added, and the order of addSection calls is the
        // order shown in the list.
        final ExpandableLayout.Section<Permission, Integer> section2 = new ExpandableLayout.Section<>();
        section2.parent = new Permission(R.string.permission_title_phone, R.drawable.ic_call_black_24dp);
        section2.children = R.string.permission_desc_phone;
        el.addSection(section2);

        final ExpandableLayout.Section<Permission, Integer> section3 = new ExpandableLayout.Section<>();
        section3.parent = new Permission(R.string.permission_title_location, R.drawable.ic_place_black_24dp);
        section3.children = R.string.permission_desc_location;
        el.addSection(section3);

        final ExpandableLayout.Section<Permission, Integer> section4 = new ExpandableLayout.Section<>();
        section4.parent = new Permission(R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp);
        section4.children = R.string.permission_desc_contact;
        el.addSection(section4);

        final ExpandableLayout.Section<Permission, Integer> section5 = new ExpandableLayout.Section<>();
        section5.parent = new Permission(R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp);
        section5.children = R.string.permission_desc_camera;
        el.addSection(section5);

        final ExpandableLayout.Section<Permission, Integer> section6 = new ExpandableLayout.Section<>();
        section6.parent = new Permission(R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp);
        section6.children = R.string.permission_desc_overlay;
        el.addSection(section6);

        final ExpandableLayout.Section<Permission, Integer> section7 = new ExpandableLayout.Section<>();
        section7.parent = new Permission(R.string.permission_title_writesetting, R.drawable.ic_settings_applications_black_24dp);
        section7.children = R.string.permission_desc_writesetting;
        el.addSection(section7);


        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(R.string.permission_dialog_title)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> callback.requestPermisssion())
                .setNegativeButton(R.string.btn_cancel, null)
                .setNeutralButton(R.string.btn_skip, (dialog1, which) -> callback.start())
                .create();

        // As in the other alerts, the view and dialog are built on the calling thread and only
        // show is posted to the UI thread.
        activity.runOnUiThread(dialog::show);
    }

    /**
     * Supplied by callers of showAlertForAll and showReadMoreDialog: requestPermisssion runs on
     * Continue in the read-more dialog, and start runs on Skip in both.
     */
    public interface SplashCallback {
        void requestPermisssion();

        void start();
    }
}
