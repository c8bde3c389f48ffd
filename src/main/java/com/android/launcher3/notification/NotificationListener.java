package com.android.launcher3.notification;

import android.service.notification.NotificationListenerService;

/**
 * The launcher's notification listener service. The app declares its subclass NLService as the
 * listener component, and the settings screens send the user to grant that component access.
 */
public class NotificationListener extends NotificationListenerService {

    public NotificationListener() {
        super();
    }
}
