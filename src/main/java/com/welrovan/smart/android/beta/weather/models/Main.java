/*
 * Holds the temperature, felt temperature and humidity read from one JSON object; each value is
 * fixed at construction and only read afterwards.
 */
package com.welrovan.smart.android.beta.weather.models;

import org.json.JSONObject;

/**
 * Temperatures (°F) and humidity (%) of a result.
 */
public class Main {

    private final Double temp;
    private final Double feelsLike;
    private final Double humidity;

    Main(JSONObject json) {
        // optDouble gives NaN, not null, for a missing or non-numeric key, so these getters hand
        // back NaN rather than null when the answer lacks a value.
        temp = json.optDouble("temp");
        feelsLike = json.optDouble("feels_like");
        humidity = json.optDouble("humidity");
    }

    public Double getTemp() {
        return temp;
    }

    public Double getFeelsLike() {
        return feelsLike;
    }

    public Double getHumidity() {
        return humidity;
    }
}
