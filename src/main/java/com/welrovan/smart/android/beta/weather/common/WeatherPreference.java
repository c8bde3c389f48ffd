/*
 * Reads and writes two weather settings in the "config" preferences file, the same file
 * WeatherLayout reads its place and update time from.
 */
package com.welrovan.smart.android.beta.weather.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather screen's own settings: temperature unit and whether the device location is used.
 */
public class WeatherPreference {

    private static final String PREFS = "config";
    private static final String KEY_UNIT = "temperature_unit";
    private static final String KEY_USE_LOCATION = "use_location";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveTemperatureUnit(Context context, boolean metric) {
        // The unit is stored as the string "metric" or "imperial". apply writes in the background,
        // although reads right after it already see the new value.
        prefs(context).edit().putString(KEY_UNIT, metric ? "metric" : "imperial").apply();
    }

    public static String getTemperatureUnit(Context context) {
        // An unset unit reads as metric.
        return prefs(context).getString(KEY_UNIT, "metric");
    }

    public static boolean isUseLocationEnabled(Context context) {
        // Using the device location is on until it is turned off.
        return prefs(context).getBoolean(KEY_USE_LOCATION, true);
    }

    public static void setUseLocationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_USE_LOCATION, enabled).apply();
    }
}
