/*
 * Runs one theme recommendation per start on the IntentService worker. It reads the package names
 * already recommended from the _theme preferences and asks ThemeUtils for a recommended theme
 * given that list. Then, on the IO thread, it loads the theme's icon and promo image, adds the
 * theme's package to the saved set, and posts notification 109, which opens ThemeDetailActivity
 * with the theme as JSON. Dismissing that notification sends onReset to ThemeNotificationReceiver,
 * which schedules the next run.
 */
package com.welrovan.smart.android.beta.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.ThemeDetailActivity;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemeNotificationService extends IntentService {

    /**
     * Assigned at the start of each onHandleIntent and read later by initTheme on the IO thread.
     */
    private SharedPreferences mPreferences;

    public ThemeNotificationService() {
        super("New Theme Reminder");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mPreferences = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE);

        ThemeUtils.get().update(getApplicationContext());

        // Copied into a mutable list because the set returned by getStringSet must not be
        // modified, and initTheme appends to this list. With no saved value the list starts empty.
        final List<String> packs = new ArrayList<>(mPreferences.getStringSet("packages_recommeded",new TreeSet<String>()));

        ThemeUtils.get().getRecommendTheme(getApplicationContext(), packs, new ThemeUtils.ThemeReader() {
            @Override
            public void onTheme(ThemeEntity theme) {
                if(theme!=null) {
                    // The images load with Glide's blocking get(), which the main thread may not call.
                    AppExecutors.getInstance().executeOnIoThread(() -> initTheme(theme,packs));
                }
            }
        });

    }

    private void initTheme(ThemeEntity theme, List<String> packs) {

        String title = theme.getName();

        String subtitle = getResources().getString(R.string.notification_msg, title);

        // If an image load throws out of get(), the package is not recorded and no notification is
        // posted; only the stack trace is printed.
        try {
            Bitmap icon = null;
            Bitmap bitmap = null;

            // Icon and promo load only from http URLs, the icon at 96×96 and the promo at screen
            // width by half of it, e.g. 720×360 on a 720 px screen.
            if (theme.getIcon()!=null && theme.getIcon().startsWith("http")) {
                icon = Glide.with(getApplicationContext()).asBitmap().load(theme.getIcon()).into(96,96).get();
            }

            if (theme.getPromo()!=null && theme.getPromo().startsWith("http")) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                bitmap = Glide.with(getApplicationContext()).asBitmap().load(theme.getPromo()).into(screenWidth,screenWidth/2).get();
            }

            packs.add(theme.getPackageName());

            // Saved as a new HashSet, so duplicate names collapse and the stored set is a fresh
            // instance.
            mPreferences.edit().putStringSet("packages_recommeded",new HashSet<>(packs)).apply();

            deliverNotification(getApplicationContext(), title, subtitle, icon, bitmap,theme.toJSonString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void deliverNotification(Context ctx, String title, String subtitle, Bitmap icon,Bitmap skinPromo, final String themeJson) {

        try {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears an earlier reminder so that the fixed id 109 shows only the latest theme.
            notificationManager.cancel(109);

            NotificationCompat.Builder builder ;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(ctx);
            } else {
                String channelId = WelcomeWizard.getNotificationChannelId(getApplicationContext(), "theme_notification", "Theme Recommendation");
                builder = new NotificationCompat.Builder(this, channelId);
            }

            builder.setContentTitle(title);
            builder.setContentText(subtitle);
            builder.setContentInfo(subtitle);

            if(skinPromo!=null){
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(skinPromo).setBigContentTitle(title).setSummaryText(subtitle));
            }

            builder.setWhen(System.currentTimeMillis());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.mipmap.ic_launcher_home);
                if (icon != null) builder.setLargeIcon(icon);

            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher_home);
            }

            Intent intent = new Intent(ctx, ThemeDetailActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("THEME", themeJson);
            intent.putExtra("FROM", "NOTIFICATION");

            // Before Android 12, UPDATE_CURRENT rewrites the extras of an existing intent with
            // request code 0. From Android 12, CANCEL_CURRENT replaces that intent, and
            // FLAG_IMMUTABLE meets the rule that a mutability flag be given.
            final PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent,Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_CANCEL_CURRENT:PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            final Intent resetIntent = new Intent(ctx, ThemeNotificationReceiver.class);

            resetIntent.putExtra("onReset",true);

            // Sent when the user dismisses the notification. The onReset extra makes the receiver
            // schedule the next reminder instead of starting this service again.
            final PendingIntent deleteIntent = PendingIntent.getBroadcast(ctx, 0, resetIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_CANCEL_CURRENT:PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = builder.build();
            notification.deleteIntent = deleteIntent;
            // Defaults and flags are set on the built Notification: lights, vibration and sound,
            // removal on tap, and alerting only once when the same id is updated.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

            // Lollipop and later take audio attributes, while older versions use the notification
            // stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
            } else {
                notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
            }

            notificationManager.notify(109, notification);


        } catch (Exception e) {
        }
    }

}
