/*
 * A text view that shows the weather glyph and temperature. load first shows the cached result,
 * then fetches a new one only when the device is online and the last update is at least 30 minutes
 * old. The place comes from the best last known location, or else from the coordinates stored in
 * the "config" preferences. Both the fetch result and onResume, which reacts to a static flag set
 * by WeatherActivity, go through show.
 */
package com.welrovan.smart.android.beta.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;
import com.welrovan.smart.android.beta.weather.util.UnitsUtils;
import com.welrovan.smart.android.beta.weather.util.WeatherApi;
import com.welrovan.smart.android.beta.weather.util.WeatherIconMap;

/**
 * The clock widget's weather: the condition's glyph and the temperature where the device is,
 * fetched again at most every 30 minutes. A tap opens the weather screen. Hidden when the user
 * turns the desktop weather off.
 */
public class WeatherLayout extends TextView {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long REFRESH_MS = 30 * 60 * 1000L;

    public WeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view's context need not be an activity, so NEW_TASK is added to let startActivity work
        // from any context.
        setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), WeatherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    /**
     * Shows the last result, and fetches a new one for the device's place when it is old.
     */
    public void load() {
        final Context context = getContext();
        // The fetch below still runs when the view is hidden, so the cached result stays current.
        setVisibility(AppSettings.get(context).isDesktopWeatherInfo() ? VISIBLE : GONE);
        // The cached result is shown first, so text appears without a network and before any
        // fetch.
        show(WeatherApi.getCachedResult(context, false));
        // This class only reads last_update and never writes it. The default of 0 makes the first
        // load fetch whenever the device is online.
        final long lastUpdate = context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("last_update", 0);
        // Example: last update at 10:00 and now 10:20 gives 20 minutes, which is under 30, so no
        // fetch is made.
        if (!WeatherApi.isNetworkAvailable(context) || System.currentTimeMillis() - lastUpdate < REFRESH_MS) {
            return;
        }
        double lat;
        double lon;
        final Location location = WeatherApi.getLastBestLocation(context);
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        } else {
            final SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // A stored latitude of 0 counts as no saved place; initUserData is then tried, and if
            // it returns false nothing is fetched.
            if (config.getFloat("latitude", 0) == 0 && !WeatherApi.initUserData(context)) {
                return;
            }
            // These reads come after initUserData, so they see the config values as they are after
            // that call.
            lat = config.getFloat("latitude", 0);
            lon = config.getFloat("longitude", 0);
        }
        // Errors are dropped and the cached text stays, and the cached flag is not used.
        WeatherApi.loadOpenCurrentWeather(context, false, lat, lon, new WeatherApi.OneApiWeatherListener() {
            @Override
            public void onResponse(OneCallResults weather, boolean cached) {
                show(weather);
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * A change made on the weather screen (a city, the units) shows at once.
     */
    public void onResume() {
        if (WeatherActivity.isWeatherChanged) {
            // The flag is static and cleared here, so if several of these views resume, only the
            // first one refreshes.
            WeatherActivity.isWeatherChanged = false;
            show(WeatherApi.getCachedResult(getContext(), false));
        }
    }

    private void show(OneCallResults weather) {
        // A null result or an empty condition list leaves the text that is already shown
        // unchanged.
        if (weather == null || weather.getWeather().isEmpty()) {
            return;
        }
        // Whether it is night, worked out from sunrise and sunset, picks the glyph variant.
        final boolean night = WeatherIconMap.isNight(weather.getSys().getSunrise(), weather.getSys().getSunset());
        // The glyph text is drawn in the weather screen's typeface, so it is set before the text.
        setTypeface(WeatherActivity.getTypeface(getContext()));
        // Only the first condition is shown, and the temperature and unit follow the unit setting
        // read through UnitsUtils.
        setText(WeatherIconMap.getIconOpen(weather.getWeather().get(0).getId(), night) + " "
                + UnitsUtils.INSTANCE.getTemperatureInt(weather.getMain().getTemp(), getContext())
                + UnitsUtils.INSTANCE.getDegreesUnits(getContext()));
    }
}
