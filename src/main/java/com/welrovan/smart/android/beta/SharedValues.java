/*
 * Keeps process-wide launcher settings in static fields and runs the startup setup for one app
 * process. initAppProcess and initAllProcess both read LAUNCHER_SHOW_ADS, which is the negation of
 * isProInstalled at the moment of the call, so isProInstalled has to be set before they run for ad
 * setup to be skipped. initAppProcess sets up consent, optional analytics and crash capture.
 * initAllProcess loads AppSettings and then the ad SDKs, whose asynchronous callback sets
 * isInMobiReady.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.appnext.base.Appnext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.beta.backup.Crash;
import com.welrovan.smart.android.beta.backup.CustomExceptionHandler;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.michaelflisar.gdprdialog.GDPR;

import java.io.File;

import org.json.JSONObject;

public class SharedValues {

    /**
     * Read only when initAppProcess runs; turning it off later leaves any mFirebaseAnalytics
     * already obtained in place.
     */
    public static boolean LAUNCHER_SEND_STATS = true;
    public static boolean LAUNCHER_SEND_CRASH = true;
    public static boolean LAUNCHER_SHOW_ADS() {
        return !isProInstalled;
    }
    public static final boolean LAUNCHER_CATCH_CRASH = true;
    public static final boolean ENABLE_GAME_ZOP = false;
    public static final boolean ENABLE_NEWS_FEED_ON_LEFT = false;
    public static final String PLACEMENT = "YOUR_PLACEMENT_ID";
    /**
     * Written only by the InMobi init callback, so it stays false until that callback reports
     * success, and also when ads are off and init never runs.
     */
    public static boolean isInMobiReady;
    /**
     * Holds the FirebaseAnalytics instance, or null when stats are off or getInstance threw.
     */
    public static Object mFirebaseAnalytics;
    public static int numColumns = 5;
    public static int numRows = 5;
    public static boolean isProInstalled;
    public static boolean SHOW_INMOBI() {
        return isInMobiReady;
    }

    public static int allAppsNumRows = 5;


    public static int allAppsNumCols = 5;

    public static int iconSizeBase = 56;
    public static boolean mShouldRestart;
    public static boolean mShouldReloadSearch;
    public static boolean mIsMyWallpaper;
    public static float basePaddingIcon = 40;
    public static float baseTextSize = 14;

    public static int mBaseNumRows = 5;
    public static int mBaseNumColumns = 5;
    public static int mBaseAllAppsNumRows = 5;
    public static int mBaseAllAppsNumCols = 5;


    public static void initAppProcess(Application application) {
        // A null application skips everything, including the crash handler.
        if (application == null) return;
        if (LAUNCHER_SHOW_ADS()) {
            Crash.checkCountry(application.getApplicationContext());
        }
        GDPR.getInstance().init(application);

        // Failures are swallowed and leave mFirebaseAnalytics null.
        if (LAUNCHER_SEND_STATS)
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
            } catch (Exception e) {
            }

        try {
            // Picks the crash directory: below Android R with storage write permission granted it
            // is CMMB_crash under external storage, otherwise under the app's files dir. For
            // example, API 29 with the permission goes external, while API 30 always goes
            // internal.
            File crashfile = new File(Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(application.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? Environment.getExternalStorageDirectory() : application.getFilesDir(), "CMMB_crash");
            if (!crashfile.exists()) {
                // The mkdirs result is not checked; Crash.onStart gets the path either way.
                crashfile.mkdirs();
            }

            Crash.onStart(application.getApplicationContext(), crashfile);

            // The instanceof check leaves an already installed CustomExceptionHandler in place, so
            // repeated calls do not replace it.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(application.getApplicationContext(), crashfile.getAbsolutePath(), ""));
            }
        } catch (Exception e) {
        }
    }

    public static void initAllProcess(Application application) {
        if (application == null) return;

        AppSettings.init(application);

        if (LAUNCHER_SHOW_ADS()) {
            try {
                // enableInMobi catches its own exceptions, so this catch mostly covers
                // Appnext.init.
                enableInMobi(application);
                Appnext.init(application.getApplicationContext());
            } catch (Exception e) {
                Log.e("APPL", "Error initializing the MM SDK", e);
            }
        }
    }

    private static void enableInMobi(Application application) {
        String INMOBI_KEY = "YOUR_INMOBI_ACCOUNT_ID";
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            // Provide 0 if GDPR is not applicable and 1 if applicable
            consentObject.put("gdpr", "0");

            // The callback runs after init finishes, so SHOW_INMOBI reads false until success is
            // reported, and false again after a failure.
            InMobiSdk.init(application, INMOBI_KEY, consentObject, error -> {
                if (null != error) {
                    isInMobiReady = false;
                    Log.e("InMobi-SDK", "InMobi Init failed -" + error.getMessage());
                } else {
                    isInMobiReady = true;
                    Log.d("InMobi-SDK", "InMobi Init Successful");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean ENABLE_NEWS_FEED_ON_LEFT() {
        return ENABLE_NEWS_FEED_ON_LEFT;
    }

    public static Uri getCMMSearchUri(String query) {
        return Uri.parse("https://encrypted.google.com/search?q=" + query);
    }

    public static boolean isPersonalized() {
        return false;
    }

    public static void managePersonalized(Context context, boolean value) {
    }

    public static boolean showGameZop(Context context) {
        return false;
    }

}
