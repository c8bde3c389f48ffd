/*
 * Wraps android.util.Log so each leveled call both prints to logcat and, when stats sending is on
 * and an analytics object is set, records an analytics event. The level methods go through
 * logStack, which maps the level to an event name (INFO, DEBUG, ERROR or SUCCESS) and packs
 * screen, tag and message into a Bundle. The exception and crash helpers build their own Bundle
 * under a fixed event name. Every event passes through logEvent, which sends only when the stored
 * analytics object is a FirebaseAnalytics instance.
 */
package com.welrovan.smart.android.beta.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.beta.SharedValues;

public class Log {
    /**
     * These level codes only choose the event name in logStack; note that v maps to SUCCESS, not
     * to a verbose event.
     */
    private static final int TYPE_INFO = 1;
    private static final int TYPE_SUCCESS = 2;
    private static final int TYPE_ERROR = 3;
    private static final int TYPE_DEBUG= 7;

    private static final String KEY_SCREEN = "screen";
    private static final String KEY_TAG = "tag";
    private static final String KEY_MESSAGE = "message";

    public static void e(String screen, String tag, String message) {
        // The analytics event is recorded before the logcat line, and both use the same tag and
        // message.
        logStack(screen, tag, message, TYPE_ERROR);
        android.util.Log.e(tag, message);

    }

    public static void i(String screen, String tag, String message) {
        logStack(screen, tag, message, TYPE_INFO);
        android.util.Log.i(tag, message);
    }

    public static void v(String screen, String tag, String message) {
        logStack(screen, tag, message, TYPE_SUCCESS);
        android.util.Log.v(tag, message);
    }

    public static void d(String screen, String tag, String message) {
        logStack(screen, tag, message, TYPE_DEBUG);
        android.util.Log.d(tag, message);
    }

    /**
     * Does nothing unless both the stats flag and the analytics reference are set; every level
     * code defined above has a matching event name.
     */
    private static void logStack(String screen, String tag, String message, int type) {
        if (SharedValues.LAUNCHER_SEND_STATS && SharedValues.mFirebaseAnalytics != null) {
            String eventName = "";
            if (type == TYPE_INFO) {
                eventName = "INFO";
            } else if (type == TYPE_DEBUG) {
                eventName = "DEBUG";
            } else if (type == TYPE_ERROR) {
                eventName = "ERROR";
            }  else if (type == TYPE_SUCCESS) {
                eventName = "SUCCESS";
            }
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SCREEN, screen);
            bundle.putString(KEY_TAG, tag);
            bundle.putString(KEY_MESSAGE, message);
            logEvent(eventName,bundle);
        }
    }

    /**
     * Sends only to analytics and writes nothing to logcat; the exception text is added under the
     * key long only when both the exception and its message are non-null.
     */
    public static void e(String tag, String message, String details, Exception ex) {
        if (SharedValues.LAUNCHER_SEND_STATS && SharedValues.mFirebaseAnalytics != null) {
            final String EVENT_NAME = "EXCEPTION";
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TAG, tag);
            bundle.putString(KEY_MESSAGE, message);
            if (ex != null && ex.getMessage() != null) {
                bundle.putString("long", ex.getMessage());
            }
            logEvent(EVENT_NAME,bundle);
        }
    }

    private static void logEvent(String eventName, Bundle param) {
        // instanceof is false for null, so this returns quietly when no analytics object is
        // stored.
        if (SharedValues.mFirebaseAnalytics instanceof FirebaseAnalytics) {
            ((FirebaseAnalytics)SharedValues.mFirebaseAnalytics).logEvent(eventName,param);
        }
    }
    /**
     * Reports a non-fatal problem as a LAUNCHER_NON_FATAL event carrying only the message; nothing
     * is written to logcat.
     */
    public static void sendCrash(String msg) {
        if (SharedValues.LAUNCHER_SEND_STATS && SharedValues.mFirebaseAnalytics != null) {
            final String EVENT_NAME = "LAUNCHER_NON_FATAL";
            Bundle bundle = new Bundle();
            bundle.putString(KEY_MESSAGE, msg);
            logEvent(EVENT_NAME,bundle);
        }
    }
    public static void w(String tag, String screen, String message) {
        if (SharedValues.LAUNCHER_SEND_STATS && SharedValues.mFirebaseAnalytics != null) {
        }
    }

    public static void w(String tag, String screen, String message, Exception ex) {
        if (SharedValues.LAUNCHER_SEND_STATS && SharedValues.mFirebaseAnalytics != null) {

        }
    }
}
