/*
 * Drives the theme reminder as a chain of RTC wake-up alarms aimed back at this receiver. When an
 * alarm fires with network available, it starts ThemeNotificationService; when offline or on an
 * exception, it retries five hours later. A broadcast carrying onReset, which the service attaches
 * as the notification's delete intent, schedules the next alarm 12 to 23 hours ahead so that it
 * lands between 09:00 and 21:59.
 */
package com.welrovan.smart.android.beta.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrovan.smart.android.beta.utils.Tool;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ThemeNotificationReceiver extends BroadcastReceiver {

    /**
     * Attempt count for getRandomHourGame, reset by each initNotification.
     */
    private static int counter = 0;

    @Override
    public void onReceive(Context context, Intent data) {

        if (data != null && data.getExtras() != null && data.hasExtra("onReset")) {
            initNotification(context, false);
            return;
        }

        try {

            // Once the service has started, this receiver sets no new alarm; the next one comes
            // from an onReset broadcast.
            if (Tool.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, ThemeNotificationService.class);
                context.startService(intent);
            } else {
                initNotification(context, true);
            }

        } catch (Exception e) {
            initNotification(context, true);
        }
    }


    public static synchronized void initNotification(Context context, boolean rescheduleShortTime) {

        try {

            counter = 0;

            Date now = new Date();
            int delay = getRandomHour();

            Calendar calendar = Calendar.getInstance();

            calendar.setTime(now);

            if (rescheduleShortTime) {
                calendar.add(Calendar.HOUR, 5);
            } else {
                calendar.add(Calendar.HOUR, delay);
            }

            long startAtMillis = calendar.getTimeInMillis();

            final Intent intent = new Intent(context, ThemeNotificationReceiver.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_CANCEL_CURRENT:PendingIntent.FLAG_CANCEL_CURRENT);

            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Request code 2 with CANCEL_CURRENT, plus this cancel call, leaves at most one
            // pending alarm in this chain, each new one replacing the earlier.
            alarmManager.cancel(pendingIntent);

            // From KitKat, set() is inexact, so setExact is used there; from Android 12 only while
            // the user allows exact alarms, else the alarm would never be set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, startAtMillis, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, startAtMillis, pendingIntent);
            }

        } catch (Exception e) {
        }

    }


    /**
     * Picks 12 to 23 hours ahead and redraws while the target hour falls between 22:00 and 08:59.
     * Twelve consecutive hours cannot all lie in those eleven excluded hours, so a valid delay
     * exists. For example, at 14:00 a delay of 12 gives 02:00 and is redrawn, while 20 gives 10:00
     * and is kept.
     */
    private static int getRandomHour() {

        int delay = new Random().nextInt(12) + 12;

        Calendar calendar = Calendar.getInstance();
        Date now = new Date();

        calendar.setTime(now);
        calendar.add(Calendar.HOUR, delay);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 22 || hour <= 8) {
            return getRandomHour();
        } else {
            return delay;
        }

    }


    /**
     * Same idea over 2 to 16 hours, but the counter stops it after the 15th draw, which is
     * returned even if it lands in the quiet hours.
     */
    private static int getRandomHourGame() {

        Calendar calendar = Calendar.getInstance();

        Date now = new Date();

        calendar.setTime(now);

        counter++;

        int delay = new Random().nextInt(15) + 2;

        calendar.add(Calendar.HOUR, delay);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if ((hour >= 22 || hour <= 8) && counter < 15) {
            return getRandomHourGame();
        } else {
            return delay;
        }

    }


}
