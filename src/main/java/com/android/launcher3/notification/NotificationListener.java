/*
 * Mirrors the system's active notifications into a static map keyed by notification key.
 * Connection, posting and removal keep the map current, and hasNotifications scans it per package
 * and user. After each change, the single static listener, if set, is run so the launcher can
 * refresh icon dots.
 */
package com.android.launcher3.notification;

import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;

/**
 * The launcher's notification listener service. The app declares its subclass NLService as the
 * listener component, and the settings screens send the user to grant that component access.
 * While it has access it keeps the notifications shown now, those already shown when it connects
 * included, and tells the launcher each time they change, so the apps' icons show their dots.
 * The system calls it on the main thread.
 */
public class NotificationListener extends NotificationListenerService {

    /**
     * The notifications shown now, by their key.
     */
    private static final HashMap<String, StatusBarNotification> sActive = new HashMap<>();
    /**
     * Holds one listener at a time; a new call replaces the old one.
     */
    private static Runnable sNotificationsChangedListener;

    public NotificationListener() {
        super();
    }

    /**
     * The launcher to tell when the notifications shown change; null for none.
     */
    public static void setNotificationsChangedListener(Runnable listener) {
        sNotificationsChangedListener = listener;
    }

    /**
     * Whether the user's app of the package has a notification shown now.
     */
    public static boolean hasNotifications(String packageName, UserHandle user) {
        // Scans every active notification, so the cost grows with the number of notifications
        // shown.
        for (StatusBarNotification notification : sActive.values()) {
            if (notification.getPackageName().equals(packageName) && notification.getUser().equals(user)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Cleared before reloading, so notifications removed while disconnected do not linger.
        sActive.clear();
        final StatusBarNotification[] active = getActiveNotifications();
        // getActiveNotifications can return null, in which case the map stays empty.
        if (active != null) {
            for (StatusBarNotification notification : active) {
                sActive.put(notification.getKey(), notification);
            }
        }
        notifyChanged();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // Without access the launcher has no dots to show, so the map is emptied and the listener
        // told.
        sActive.clear();
        notifyChanged();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // A repost under the same key, such as an update, replaces the stored notification.
        sActive.put(notification.getKey(), notification);
        notifyChanged();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        // Removing a key that is not held leaves the map unchanged, but the listener is still run.
        sActive.remove(notification.getKey());
        notifyChanged();
    }

    private static void notifyChanged() {
        if (sNotificationsChangedListener != null) {
            sNotificationsChangedListener.run();
        }
    }
}
