package com.welrovan.smart.android.beta.utils;

import android.content.Context;

import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;

/**
 * Small shared helpers.
 */
public class Tool {

    public static boolean isNetworkAvailable(Context context) {
        return RequestServiceImpl.isNetworkAvailable(context);
    }

    /**
     * True while this app is an enabled notification listener.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationViewController.isEnabled(context);
    }
}
