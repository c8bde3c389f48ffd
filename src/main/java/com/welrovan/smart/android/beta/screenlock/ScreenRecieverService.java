/*
 * Runs as a sticky service whose work is a broadcast receiver registered in onCreate and removed
 * in onDestroy. On screen-off it starts LockService if the lock setting is on, then sends the
 * app's own screen-off action inside the package. Screen-on is passed on the same way, and the
 * disable action stops the service. onCreate also schedules a periodic job for
 * LockResetSchedulerService.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.welrovan.smart.android.beta.screenlock.locker.ActionConsts;
import com.welrovan.smart.android.beta.settings.LockSetting;

/**
 * Keeps the lock screen ready while it is enabled: when the screen goes off it starts the lock
 * (LockService), and it tells the lock when the screen goes off and on. The lock settings' DISABLE
 * broadcast stops it. A watchdog job (LockResetSchedulerService) starts it again should the system
 * end it.
 */
public class ScreenRecieverService extends Service implements ActionConsts {

    /**
     * Fixed job id: scheduling again with the same id replaces the existing job instead of adding
     * a second one.
     */
    private static final int WATCHDOG_JOB_ID = 4021;
    /**
     * Fifteen minutes, the shortest period JobScheduler allows for a periodic job.
     */
    private static final long WATCHDOG_PERIOD_MS = 15 * 60 * 1000L;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (LockSetting.get().isLockScreenEnable()) {
                    startService(new Intent(context, LockService.class));
                }
                // Unqualified ACTION_SCREEN_OFF here is the ActionConsts constant, not the Intent
                // one. setPackage keeps the broadcast inside this app, and it is sent whether or
                // not the lock is enabled.
                sendBroadcast(new Intent(ACTION_SCREEN_OFF).setPackage(getPackageName()));
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                sendBroadcast(new Intent(ACTION_SCREEN_ON).setPackage(getPackageName()));
            } else if (ACTION_LOCK_DISABLED.equals(action)) {
                stopSelf();
            }
        }
    };

    /**
     * Starts the service when the lock screen is enabled.
     */
    public static void startService(Context context) {
        // LockSetting is initialised first so that get() below has settings to read.
        LockSetting.init(context);
        if (LockSetting.get().isLockScreenEnable()) {
            context.startService(new Intent(context, ScreenRecieverService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_LOCK_DISABLED);
        // From Android 13 (TIRAMISU), a receiver for non-system actions must say whether it is
        // exported. Earlier versions instead use a permission named after the package to limit who
        // may send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".permission.LOCK", null);
        }
        getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(WATCHDOG_JOB_ID,
                new ComponentName(this, LockResetSchedulerService.class)).setPeriodic(WATCHDOG_PERIOD_MS).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The intent itself
        // is not needed because all the work happens in the receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
