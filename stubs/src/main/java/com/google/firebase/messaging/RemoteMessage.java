// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message, built from a Bundle (an intent's extras). Every String value of the bundle
 * is a data entry; an optional nested Bundle under "notification" gives the notification's
 * "title" and "body".
 */
public class RemoteMessage {
    public static final String KEY_NOTIFICATION = "notification";

    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        // Every String extra becomes a data entry in this stub, whereas the real getData leaves
        // out reserved keys such as from, collapse_key, message_type and those starting with
        // google. or gcm.
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) {
                mData.put(key, value);
            }
        }
        Bundle notification = bundle.getBundle(KEY_NOTIFICATION);
        mNotification = notification != null
                ? new Notification(notification.getString("title"), notification.getString("body")) : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /**
     * The notification part, or null when the message carries data only.
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * The title and body a message asks to show.
     */
    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
