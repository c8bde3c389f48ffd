/*
 * Wallpaper picker that first secures storage write permission on Android versions below 13 before
 * calling init. onCreate either calls init straight away or shows a dialog. Accepting the dialog
 * hands off to PermisssionUtils and sets permissionRequested, and the next onResume checks the
 * grant and calls init or finishes. When a wallpaper result is set, a local broadcast announces
 * the change and the home screen is brought up.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.wallpaperpicker.WallpaperPickerActivity;

public class WallpaperActivity extends WallpaperPickerActivity {

    @Override
    protected void onSetResult() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the action.
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .sendBroadcast(new Intent("com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED"));
        open();
    }

    /**
     * Links the dialog to onResume: set only when onWallpaperPermission returned true, and cleared
     * on the next resume.
     */
    private boolean permissionRequested = false;
    public void requestPermission() {
        if (!PermisssionUtils.shouldAskPermission()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.android.launcher3.R.string.permission_dialog_title_other)
                .setMessage(com.android.launcher3.R.string.permission_desc_storage)
                .setPositiveButton(com.android.launcher3.R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(PermisssionUtils.onWallpaperPermission(WallpaperActivity.this)) {
                            permissionRequested = true;
                        }
                    }
                })
                .setNegativeButton(com.android.launcher3.R.string.btn_not_now, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the picker without calling init.
                        finish();
                    }
                })
                .create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(permissionRequested && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Reset before the check so later resumes do not run init or finish again; on Android
            // 13 and up the flag is ignored.
            permissionRequested = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three conditions must hold to ask; for example, on API 33, or when write permission
        // is already granted, init runs at once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && PermisssionUtils.shouldAskPermission()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            init();
        }
    }

    private void open() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Unlike SplashActivity.open, no NEW_TASK or CLEAR_TASK flag is set here, only
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        try {
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            // Fallback when the package-limited start throws: target the Launcher component
            // directly.
            intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(intent);
        } finally {
            finish();
        }
    }
}
