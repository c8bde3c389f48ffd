/*
 * Only holds the Type enum; every constant ends in _D or _N, which WeatherView relies on when it
 * cuts off the last two characters.
 */
package com.welrovan.smart.android.beta.weather.widget.dynamicweather;

/**
 * What a WeatherView draws: a sky by condition, by day (_D) or by night (_N).
 */
public class BaseDrawer {

    public enum Type {
        CLEAR_D, CLEAR_N, RAIN_D, RAIN_N, SNOW_D, SNOW_N, RAIN_SNOW_D, RAIN_SNOW_N, CLOUDY_D, CLOUDY_N,
        OVERCAST_D, OVERCAST_N, FOG_D, FOG_N, HAZE_D, HAZE_N, SAND_D, SAND_N, WIND_D, WIND_N, UNKNOWN_D, UNKNOWN_N
    }
}
