/*
 * Turns each incoming cloud message into one system notification. The data keys imgurl and imgicon
 * name a banner image and a large icon. Each is loaded through Glide at a fixed size, or by a
 * plain HTTP fetch if Glide throws. A theme_package key makes the service look the theme up and
 * fill any image still missing from the theme's promo and icon URLs on the IO thread. It then
 * posts a notification that opens ThemesActivity with the theme as JSON; without that key the
 * notification opens Launcher. The two Bitmap fields carry the loaded images from the message
 * handler into the theme callback.
 */
package com.welrovan.smart.android.beta.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.launcher3.R;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.wizard.WelcomeWizard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";


    /**
     * Kept as fields so the theme callback below can fill the gaps. Each message starts with none,
     * and they are set only when a key or a theme supplies an image.
     */
    private Bitmap bitmap;
    private Bitmap icon;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // Cleared first because the fields outlive one message; an image left from an earlier
        // message would otherwise be shown again or stop the theme fallback from filling the gap.
        bitmap = null;
        icon = null;
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getData().containsKey("imgurl")) {
            String url = remoteMessage.getData().get("imgurl");
            try {
                int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                // get() blocks until Glide delivers the bitmap at screen width by half of it, e.g.
                // a 1080 px wide screen gives a 1080×540 target. Any failure falls back to a
                // direct download, which yields null when that also fails.
                bitmap = Glide.with(getApplicationContext()).asBitmap().load(url).into(screenWidth,screenWidth/2).get();
            }catch (Exception e){
                bitmap = getBitmapfromUrl(url);
                e.printStackTrace();
            }
        }
        if (remoteMessage.getData().containsKey("imgicon")) {
            String url = remoteMessage.getData().get("imgicon");
            try {
                // The icon is requested at 96×96 px and falls back in the same way.
                icon = Glide.with(getApplicationContext()).asBitmap().load(url).into(96,96).get();
            }catch (Exception e){
                icon = getBitmapfromUrl(url);
                e.printStackTrace();
            }
        }

        String theme = null;
        if (remoteMessage.getData().containsKey("theme_package")) {
            theme = remoteMessage.getData().get("theme_package");
        }
        String title = null;
        String message = null;
        // A notification payload supplies the title and body. A data-only message gets the app
        // name, plus a fixed line when a theme is named or an empty body otherwise.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }else{
            title = getResources().getString(R.string.application_name);
            message = theme!=null?"Did you check new Theme":"";
        }

        // These copies are declared final so the anonymous callback and the lambda may capture
        // them; title and message are reassigned above and so are not effectively final.
        final String finalTitle = title;
        final String finalMessage = message;
        if(theme!=null){
            // When the lookup returns no theme, the callback does nothing and this message
            // produces no notification.
            ThemeUtils.get().getThemeByPackage(getApplicationContext(), theme, new ThemeUtils.ThemeReader() {
                @Override
                public void onTheme(ThemeEntity theme) {
                    // The images load with Glide's blocking get() or over the network, which the
                    // main thread may not do.
                    if(theme!=null) AppExecutors.getInstance().executeOnIoThread(() -> {
                        // Only fills a gap left by the message keys, and only for URLs starting
                        // with http. The same Glide-then-HTTP order and sizes apply.
                        if(bitmap==null && theme.getPromo() != null && theme.getPromo().startsWith("http")) {
                            try {
                                int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                                bitmap = Glide.with(getApplicationContext()).asBitmap().load(theme.getPromo()).into(screenWidth,screenWidth/2).get();
                            } catch (Exception e) {
                                bitmap = getBitmapfromUrl(theme.getPromo());
                            }
                        }
                        if(icon==null && theme.getIcon() != null && theme.getIcon().startsWith("http")) {
                            try {
                                icon = Glide.with(getApplicationContext()).asBitmap().load(theme.getIcon()).into(96,96).get();
                            } catch (Exception e) {
                                icon = getBitmapfromUrl(theme.getIcon());
                            }
                        }
                        com.welrovan.smart.android.beta.utils.Log.i("MyFirebaseMessagingService","sendNotification","THEME:"+theme.getPackageName());
                        // The theme travels as its JSON string, and a non-null string is what
                        // switches sendNotification to the themes screen.
                        sendNotification(finalTitle,finalMessage,icon,bitmap,theme.toJSonString());
                    });
                }
            });
        }else {
            com.welrovan.smart.android.beta.utils.Log.i("MyFirebaseMessagingService","sendNotification","MESSAGE:"+message);
            sendNotification(title,message,icon,bitmap,null);
        }
    }

    /**
     * A non-null theme selects ThemesActivity and adds the THEME and FROM extras, while null
     * selects Launcher. CLEAR_TOP removes activities above an existing instance of the target.
     */
    private void sendNotification(String title, String messageBody,Bitmap skinIcon,Bitmap skinPromo,String theme) {

        Intent intent = new Intent(this, theme==null?Launcher.class:ThemesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(theme!=null) {
            intent.putExtra("THEME", theme);
            intent.putExtra("FROM", "PROMO_NOTIFICATION");
        }

        // FLAG_ONE_SHOT allows the tap intent to be sent once, and FLAG_UPDATE_CURRENT gives it
        // this message's extras. From Android 12 a mutability flag must be given, hence
        // FLAG_IMMUTABLE there.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT:PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder ;
        // Before Android 8 no channel is needed. From then on the channel id comes from
        // WelcomeWizard for the theme_notification channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this);
        } else {
            String channelId = WelcomeWizard.getNotificationChannelId(getApplicationContext(), "theme_notification", "Theme Recommendation");
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }

        if(skinIcon!=null){
            notificationBuilder.setLargeIcon(skinIcon);
        }

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_home)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentInfo(messageBody);

        if(bitmap!=null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(skinPromo).setBigContentTitle(title).setSummaryText(messageBody));
        }

        notificationBuilder.setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new message replace the previous notification from this
        // service rather than stack beside it.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Downloads an image and decodes it, returning null on any exception. That includes a
     * ClassCastException for a URL whose connection is not HTTP, and decodeStream itself returns
     * null for data it cannot decode. The stream closes with its try block, and the finally block
     * disconnects the connection in every case.
     */
    public Bitmap getBitmapfromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            URL imageurl = new URL(url);
            connection = (HttpURLConnection) imageurl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        } }

    /**
     * Only delegates to the superclass; the new token is not sent or stored here.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
