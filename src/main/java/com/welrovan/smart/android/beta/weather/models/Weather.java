/*
 * Reads one entry of the answer's "weather" array; a missing id reads as 0 and a missing name or
 * description as an empty string.
 */
package com.welrovan.smart.android.beta.weather.models;

import org.json.JSONObject;

/**
 * A weather condition: its code, its short name and its description.
 */
public class Weather {

    private final int id;
    private final String main;
    private final String description;

    Weather(JSONObject json) {
        id = json.optInt("id");
        main = json.optString("main");
        description = json.optString("description");
    }

    public int getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }
}
