/*
 * Searches a bundled CSV of cities by name prefix. Each call opens the asset again and scans every
 * line, so nothing is cached between searches. Each matching line becomes a City that carries its
 * line number as id, the name, the country and a Coord built from the third and fourth fields.
 */
package com.welrovan.smart.android.beta.weather.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The cities the weather screen can be set to, from the asset cities.csv (name, country code,
 * latitude, longitude).
 */
public class DatabaseUtils {

    /**
     * Shared instance; searchCity reads no fields, so every caller can use this one object.
     */
    public static final DatabaseUtils instance = new DatabaseUtils();

    public static class Coord {
        /**
         * Boxed, so a Coord made with the empty constructor holds null coordinates until they are
         * set.
         */
        private Double lat;
        private Double lon;

        public Coord() {
        }

        public Coord(Double lat, Double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public Double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }

    public static class City {
        private long id;
        private String name;
        private String country;
        private Coord coord;

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public Coord getCoord() {
            return coord;
        }

        public void setCoord(Coord coord) {
            this.coord = coord;
        }
    }

    /**
     * The cities whose names start with the query, whatever the case; none for an empty query.
     */
    public ArrayList<City> searchCity(Context context, String query) {
        final ArrayList<City> cities = new ArrayList<>();
        // Trimmed and lower-cased with Locale.ROOT so that the comparison does not change with the
        // device language; the query must not be null.
        final String prefix = query.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty()) {
            return cities;
        }
        // try-with-resources closes the reader on every path; on an IOException the trace is
        // printed and the cities found before it are still returned.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.csv")))) {
            String line;
            // id counts every line from 0, matching or not, so it is the city's line number in the
            // file.
            for (int id = 0; (line = reader.readLine()) != null; id++) {
                // Each line needs at least four comma-separated fields, with numbers in the third
                // and fourth, because only IOException is caught. Example: the line
                // "Paris,FR,48.85,2.35" matches the query " pa ", which becomes the prefix "pa".
                final String[] fields = line.split(",");
                if (fields[0].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    final City city = new City();
                    city.setId(id);
                    city.setName(fields[0]);
                    city.setCountry(fields[1]);
                    city.setCoord(new Coord(Double.valueOf(fields[2]), Double.valueOf(fields[3])));
                    cities.add(city);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cities;
    }
}
