/*
 * Fetches the current weather for a coordinate on an IO thread, stores the raw answer body in the
 * "config" preferences and hands a parsed OneCallResults to a listener on the main thread.
 * getCachedResult parses that stored body again, so a cached answer and a fresh one look the same
 * to callers. The other helpers supply what a request needs: the last location fix, distances
 * between points, and a place taken from a stored IP lookup.
 */
package com.welrovan.smart.android.beta.weather.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.welrovan.smart.android.beta.autofolder.FolderDb;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Weather server access: the current weather at a place (imperial units), kept as the last result
 * in the "config" preferences with the time it was fetched (last_update).
 */
public class WeatherApi {

    /**
     * Key of the raw JSON body of the last successful answer; it is written only after that body
     * has parsed.
     */
    private static final String KEY_RESULT = "weather_result";

    /**
     * Answers one current weather request.
     */
    public interface OneApiWeatherListener {
        /**
         * cached is true when the result came from the preferences rather than from the server.
         */
        void onResponse(OneCallResults weather, boolean cached);

        void onError(String error);
    }

    /**
     * The weather server; the JVM property smart.weather.url points it elsewhere.
     */
    private static String weatherUrl() {
        // The default server is used whenever the property is unset.
        return System.getProperty("smart.weather.url", "https://api.openweathermap.org");
    }

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        return RequestServiceImpl.isNetworkAvailable(context);
    }

    /**
     * The last result fetched, or null when there is none or it can't be read.
     */
    public static OneCallResults getCachedResult(Context context, boolean any) {
        try {
            // The stored body is parsed on every call, so each call returns a new object; a body
            // that no longer parses gives null instead of an exception.
            final String json = config(context).getString(KEY_RESULT, null);
            return json == null ? null : new OneCallResults(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The newest last-known fix of any provider, or null without the location permission or a fix.
     */
    public static Location getLastBestLocation(Context context) {
        // Either the fine or the coarse permission is enough; the method gives up before touching
        // LocationManager only when both are missing.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager manager = context.getSystemService(LocationManager.class);
        Location best = null;
        // Every provider is asked, enabled or not, and the fix with the latest time wins; a
        // provider with no fix returns null and is skipped.
        for (String provider : manager.getAllProviders()) {
            final Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }

    /**
     * The distance between two places, in metres.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        final float[] result = new float[1];
        // distanceBetween writes the distance as a float into the first element of the array, and
        // it is widened on return.
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /**
     * For coordinates kept as floats, as initUserData stores them; they are widened before the
     * double version measures.
     */
    public static double distance(float lat1, float lon1, double lat2, double lon2) {
        return distance((double) lat1, (double) lon1, lat2, lon2);
    }

    /**
     * The current weather at the place, on the main thread: the last result when useCache is set
     * and there is one, else from the server, then kept with last_update.
     */
    public static void loadOpenCurrentWeather(Context context, boolean useCache, double lat, double lon,
                                              OneApiWeatherListener listener) {
        // The stored result is used whatever place or time it was fetched for; lat and lon are
        // used only when there is none.
        final OneCallResults cached = useCache ? getCachedResult(context, false) : null;
        if (cached != null) {
            // Posted rather than called directly, so the listener always runs on the main thread
            // and only after this method has returned.
            AppExecutors.getInstance().executeOnMainThread(() -> listener.onResponse(cached, true));
            return;
        }
        // The key is read on the calling thread, before the request is queued.
        final String key = context.getSharedPreferences("_weather", Context.MODE_PRIVATE).getString("APIS_VALUE", "");
        AppExecutors.getInstance().executeOnIoThread(() -> {
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(weatherUrl() + "/data/2.5/weather?lat=" + lat
                        + "&lon=" + lon + "&units=imperial&appid=" + key).openConnection();
                final String body = FolderDb.readFromFile(connection.getInputStream());
                // The body is parsed before anything is stored, so an answer that fails to parse
                // is never cached and the listener gets onError instead.
                final OneCallResults result = new OneCallResults(new JSONObject(body));
                // apply writes in the background; last_update is the device time in milliseconds
                // when the answer arrived.
                config(context).edit().putString(KEY_RESULT, body).putLong("last_update", System.currentTimeMillis()).apply();
                AppExecutors.getInstance().executeOnMainThread(() -> listener.onResponse(result, false));
            } catch (Exception e) {
                // Network, HTTP and parse failures all end here; String.valueOf turns a null
                // message into the text "null".
                AppExecutors.getInstance().executeOnMainThread(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        });
    }

    /**
     * Takes the city, country and place the IP lookup found (AppGameConfig ip_data) as the
     * weather's place; false when there is none.
     */
    public static boolean initUserData(Context context) {
        try {
            final JSONObject ip = new JSONObject(context.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE)
                    .getString("ip_data", "{}"));
            // Without ip_data the default "{}" has no city, so nothing is written and the method
            // returns false.
            if (ip.optString("city").isEmpty()) {
                return false;
            }
            final JSONObject location = ip.optJSONObject("location");
            // A missing country object stores an empty country code, while a missing location
            // leaves the earlier latitude and longitude as they were.
            final SharedPreferences.Editor editor = config(context).edit().putString("city", ip.getString("city"))
                    .putString("country_code", ip.optJSONObject("country") == null ? "" : ip.getJSONObject("country").optString("iso_code"));
            if (location != null) {
                editor.putFloat("latitude", (float) location.optDouble("latitude"))
                        .putFloat("longitude", (float) location.optDouble("longitude"));
            }
            editor.apply();
            return true;
        } catch (Exception e) {
            // Bad JSON in ip_data ends here before apply, so the preferences stay unchanged.
            return false;
        }
    }
}
