// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library.
// No push server is reachable; a message arrives when something starts the service with it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives push messages. Starting the service with action {@link #ACTION_MESSAGING_EVENT} hands
 * the intent's extras, as a {@link RemoteMessage}, to onMessageReceived on a worker thread (so the
 * subclass may block there); the service stops itself when the last message is handled.
 */
public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            final RemoteMessage message = new RemoteMessage(intent.getExtras());
            // Each message gets a new thread of its own here, so two messages can be handled at
            // once, unlike the real service, which hands them one by one to a single worker
            // thread.
            new Thread(() -> {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }, "FirebaseMessaging").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the device gets a new push token. No push server hands out tokens here.
     */
    public void onNewToken(String token) {
    }
}
