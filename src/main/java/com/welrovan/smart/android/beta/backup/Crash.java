/*
 * Starts two start-up jobs that share no state and return nothing. checkCountry hands the
 * application context to CountryHelper, and its callback then has GameZopUtils load the banner
 * JSON. onStart lists a crash folder and writes one warning log line per file in it.
 */
package com.welrovan.smart.android.beta.backup;

import android.content.Context;
import android.util.Log;

import com.welrovan.smart.android.beta.weather.util.CountryHelper;

import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Start-up checks: the device's country from the IP-lookup server, then the banner config, and
 * the crash reports left by earlier runs.
 */
public class Crash {

    /**
     * The banner-config server.
     */
    public interface API {
        @GET("banners/banner_v4.json")
        Call<ResponseBody> loadBanner();
    }

    /**
     * The banner config is loaded once the country is known, since the banner language depends on
     * it.
     */
    public static void checkCountry(final Context context) {
        // The application context outlives the caller, so the asynchronous lookup and its callback
        // don't hold on to an activity.
        final Context appContext = context.getApplicationContext();
        CountryHelper.INSTANCE.loadCountry(appContext, success -> GameZopUtils.loadJSON(appContext));
    }

    /**
     * Logs each crash report that an earlier run left in the folder.
     */
    public static void onStart(Context context, File crashFolder) {
        File[] reports = crashFolder.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is logged.
        if (reports == null) return;
        for (File report : reports) {
            Log.w("Crash", "Crash report from an earlier run: " + report.getAbsolutePath());
        }
    }
}
