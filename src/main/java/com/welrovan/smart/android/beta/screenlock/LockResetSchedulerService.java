/*
 * JobScheduler job that restarts ScreenRecieverService and, when both the lock screen and its
 * notifications are enabled in LockSetting, calls NotificationViewController.isEnabled. onStartJob
 * returns false to mark the work as finished at once. onStopJob and onTaskRemoved also restart the
 * receiver service.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.beta.settings.LockSetting;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LockResetSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            ScreenRecieverService.startService(getApplicationContext());

            // LockSetting must be initialised before get() is read on the next line.
            LockSetting.init(getApplicationContext());

            if (LockSetting.get().isLockScreenEnable() && LockSetting.get().isNotificationEnabled()) {
                NotificationViewController.isEnabled(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onStopJob(JobParameters params) {
        try {
            ScreenRecieverService.startService(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ScreenRecieverService.startService(getApplicationContext());
    }
}
