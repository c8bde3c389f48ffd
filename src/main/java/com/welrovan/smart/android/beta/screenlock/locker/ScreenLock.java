/*
 * Lifecycle contract for a lock window: start, stop, hide, show, screen events, and a
 * PendingIntent to fire.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.PendingIntent;
import android.content.Intent;

public interface ScreenLock {
    void onStart(Intent intent);
    void setPendingIntent(PendingIntent pe);
    void onScreenOn();
    void onScreenOff();
    void onStop(boolean hard);
    void hide();
    void show();
}
