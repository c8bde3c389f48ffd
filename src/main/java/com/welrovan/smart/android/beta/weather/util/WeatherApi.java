package com.welrovan.smart.android.beta.weather.util;

import android.content.Context;

import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;

/**
 * Weather server access.
 */
public class WeatherApi {

    public static boolean isNetworkAvailable(Context context) {
        return RequestServiceImpl.isNetworkAvailable(context);
    }
}
