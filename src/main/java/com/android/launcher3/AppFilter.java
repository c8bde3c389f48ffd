/*
 * The base filter lets every activity through. newInstance returns the app's own subclass, which
 * AllAppsList consults before listing each activity.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

import com.welrovan.smart.androidx.CMMAppFilter;

/**
 * Decides which launchable activities the app drawer lists. The app's filter is CMMAppFilter, which
 * leaves out the apps the user hid.
 */
public class AppFilter {

    /**
     * The app's filter.
     */
    public static AppFilter newInstance(Context context) {
        // Each call builds a new filter on the given context.
        return new CMMAppFilter(context);
    }

    /**
     * The base filter lists every activity.
     */
    public boolean shouldShowApp(ComponentName app, UserHandle user) {
        return true;
    }
}
