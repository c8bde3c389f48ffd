/*
 * Built from the system's launcher activity record: the constructor copies the component and user
 * and builds the launch intent. title and iconBitmap stay unset until the icon cache fills them,
 * which AllAppsList.add does before listing the app. getIntent hands out the stored intent, and
 * makeShortcut wraps the app as a desktop ShortcutInfo.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.os.UserHandle;

/**
 * One launchable activity of one user, as listed in all apps.
 */
public class AppInfo extends ItemInfo {

    /**
     * The intent that starts the activity.
     */
    public Intent intent;

    /**
     * Together with user, this identifies the entry; AllAppsList treats two entries with the same
     * component and user as the same app.
     */
    public ComponentName componentName;

    /**
     * The icon, as the icon cache drew it.
     */
    public Bitmap iconBitmap;

    /**
     * Whether iconBitmap is a low-resolution stand-in. The icon cache draws one size only, so it
     * stays false.
     */
    public boolean usingLowResIcon;

    public AppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        this.componentName = info.getComponentName();
        this.user = user;
        // Title and icon are left for the icon cache to fill.
        this.intent = makeLaunchIntent(info);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * The MAIN/LAUNCHER intent for the activity, started as a new task.
     */
    public static Intent makeLaunchIntent(LauncherActivityInfo info) {
        // The intent names its component explicitly, so it starts exactly this activity even when
        // other activities of the package also match MAIN/LAUNCHER.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(info.getComponentName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * A new desktop shortcut that starts this app.
     */
    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    @Override
    public String toString() {
        // Meant for logs; title prints as null until the icon cache has filled it.
        return "AppInfo(title=" + title + " component=" + componentName + " user=" + user + ")";
    }
}
