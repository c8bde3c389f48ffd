/*
 * Receives home-screen user events. newInstance hands out a new CustomAppPredictor, a subclass, on
 * every call, while this base class only logs app launches at debug level.
 */
package com.android.launcher3.logging;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;

import com.welrovan.smart.androidx.CustomAppPredictor;

/**
 * Told what the user does on the home screen. The app's dispatcher is CustomAppPredictor, which
 * learns from the app launches which apps to offer first.
 */
public class UserEventDispatcher {

    private static final String TAG = "UserEventDispatcher";

    /**
     * The app's dispatcher.
     */
    public static UserEventDispatcher newInstance(Context context) {
        return new CustomAppPredictor(context);
    }

    /**
     * The user started the app of the intent, from the view v, for the given user.
     */
    public void logAppLaunch(View v, Intent intent, UserHandle user) {
        // Logs the launched component and the user; the view is not used.
        Log.d(TAG, "App launch " + intent.getComponent() + " for " + user);
    }
}
