/*
 * Parses one current-weather JSON answer into nested read-only parts: the list of conditions, the
 * temperatures, the sun times, cloudiness, coordinates and a few top-level numbers. Everything is
 * read once in the constructor. It fails with JSONException when "weather", "main" or "coord" is
 * missing, while a missing "sys" or "clouds" falls back to an empty object and so to zeros. The
 * getters hand out the parsed objects as they are, including the weather list itself.
 */
package com.welrovan.smart.android.beta.weather.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The current weather at a place, as the weather server answers it (imperial units).
 */
public class OneCallResults {

    /**
     * Sunrise and sunset, in Unix seconds.
     */
    public static class Sys {
        private final long sunrise;
        private final long sunset;

        Sys(JSONObject json) {
            // A missing key reads as 0, so with no "sys" object both times are 0; SunWindView then
            // finds sunset not after sunrise and places the sun at the start of the arc.
            sunrise = json.optLong("sunrise");
            sunset = json.optLong("sunset");
        }

        public long getSunrise() {
            return sunrise;
        }

        public long getSunset() {
            return sunset;
        }
    }

    /**
     * Cloudiness, in %.
     */
    public static class Clouds {
        private final int all;

        Clouds(JSONObject json) {
            all = json.optInt("all");
        }

        public int getAll() {
            return all;
        }
    }

    public static class Coord {
        private final double lat;
        private final double lon;

        Coord(JSONObject json) {
            lat = json.optDouble("lat");
            lon = json.optDouble("lon");
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    private final List<Weather> weather = new ArrayList<>();
    private final Main main;
    private final Sys sys;
    private final Clouds clouds;
    private final Coord coord;
    private final int visibility;
    private final int timezone;
    private final String name;

    public OneCallResults(JSONObject json) throws JSONException {
        // getJSONArray throws when "weather" is absent, so such an answer is rejected as a whole;
        // an empty array just gives an empty list.
        final JSONArray conditions = json.getJSONArray("weather");
        for (int i = 0; i < conditions.length(); i++) {
            weather.add(new Weather(conditions.getJSONObject(i)));
        }
        main = new Main(json.getJSONObject("main"));
        // Parsing an empty object in place of a missing section leaves its numbers at 0 instead of
        // failing the whole result.
        sys = new Sys(json.optJSONObject("sys") == null ? new JSONObject() : json.getJSONObject("sys"));
        clouds = new Clouds(json.optJSONObject("clouds") == null ? new JSONObject() : json.getJSONObject("clouds"));
        coord = new Coord(json.getJSONObject("coord"));
        // Missing top-level numbers read as 0 and a missing name as an empty string.
        visibility = json.optInt("visibility");
        timezone = json.optInt("timezone");
        name = json.optString("name");
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Sys getSys() {
        return sys;
    }

    public Clouds getClouds() {
        return clouds;
    }

    public Coord getCoord() {
        return coord;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * The place's shift from UTC, in seconds.
     */
    public int getTimezone() {
        return timezone;
    }

    public String getName() {
        return name;
    }
}
