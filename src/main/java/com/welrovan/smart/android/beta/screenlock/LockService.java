/*
 * Hosts the screen lock: it creates a ScreenLockImpl, passes each start intent to it, and
 * registers a receiver that turns SHOW, HIDE, SCREEN_ON and SCREEN_OFF broadcasts into calls on
 * that lock. The lock gets an ILockerService through which it obtains the application context and
 * ends the service on unlock via stopSelf. Ending the service runs onDestroy, which stops the lock
 * and unregisters the receiver. START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.android.launcher3.graphics.DrawableFactory;
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.themepack.ThemeFactory;

public class LockService extends Service {
    /**
     * This class only clears the flag, in onDestroy. While it is true SHOW is ignored, and while
     * it is false HIDE is ignored.
     */
    public static boolean isStarted;

    private static BroadcastReceiver mBroadcastReceiver;

    public interface ILockerService {
        void onUnlock();
        Context getContext();
    }

    private ScreenLock mNeonLock;

    private final ILockerService mLockerService = new ILockerService() {
        @Override
        public void onUnlock() {
            stopSelf();
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock reads the theme pack's lock values; without the launcher in this process the
        // pack is loaded here.
        if (ThemeSettings.get() == null) {
            final ThemeFactory factory = DrawableFactory.get(this);
            factory.ensureInitialLoadComplete();
            ThemeSettings.init(this, factory.getTheme());
        }

        // The lock is created before the receiver is registered, so the first broadcast finds a
        // lock.
        mNeonLock = new ScreenLockImpl(mLockerService);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovan.smart.android.beta.screenlock.lockerService.HIDE");
        intentFilter.addAction("com.welrovan.smart.android.beta.screenlock.lockerService.SHOW");
        intentFilter.addAction("com.welrovan.smart.android.beta.screenlock.lockerService.SCREEN_ON");
        intentFilter.addAction("com.welrovan.smart.android.beta.screenlock.lockerService.SCREEN_OFF");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mNeonLock != null) {
                    final String action = intent.getAction();
                    if (action.equals("com.welrovan.smart.android.beta.screenlock.lockerService.SHOW")) {
                        if (!isStarted) mNeonLock.show();

                    } else if (action.equals("com.welrovan.smart.android.beta.screenlock.lockerService.HIDE")) {
                        if (isStarted) mNeonLock.hide();

                    } else if (action.equals("com.welrovan.smart.android.beta.screenlock.lockerService.SCREEN_ON")) {
                        if (mNeonLock != null) mNeonLock.onScreenOn();

                    } else if (action.equals("com.welrovan.smart.android.beta.screenlock.lockerService.SCREEN_OFF")) {
                        if (mNeonLock != null) mNeonLock.onScreenOff();
                        else {
                            mNeonLock = new ScreenLockImpl(mLockerService);
                            mNeonLock.onStart(intent);
                        }
                    }
                }
            }
        };

        // Android 13 and later require an explicit export flag, and NOT_EXPORTED keeps other apps
        // out. Older versions instead require senders to hold the package's LOCK permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter, getPackageName() + ".permission.LOCK", null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The lock is recreated if missing so that every start reaches one, including a sticky
        // restart, where the system may pass a null intent.
        if (mNeonLock == null) mNeonLock = new ScreenLockImpl(mLockerService);

        mNeonLock.onStart(intent);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isStarted = false;

        // Passing true also removes the service's notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) stopForeground(true);

        if (mNeonLock != null) {
            // The lock is stopped before the field is nulled; any broadcast arriving before the
            // receiver is unregistered then fails the null check and does nothing.
            mNeonLock.onStop(false);
            mNeonLock = null;
        }

        if (mBroadcastReceiver != null) unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }
}
