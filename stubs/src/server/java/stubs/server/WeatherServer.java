/*
 * Stand-in for the weather server the app's WeatherApi calls (OpenWeatherMap's current weather),
 * not the real service. It runs on loopback and answers /data/2.5/weather?lat=&lon=&units= with
 * the weather of the nearest city in its own data (stubs/weather.csv), in imperial or metric
 * units, with the sun rising at 06:00 and setting at 18:00 of that city's day.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServer {

    private final List<String[]> cities = new ArrayList<>();
    private HttpServer server;

    public WeatherServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("/stubs/weather.csv")))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    cities.add(line.split(","));
                }
            }
        }
    }

    /** The current weather of the city nearest to the place. */
    String weather(double lat, double lon, boolean metric) {
        String[] c = cities.get(0);
        for (String[] city : cities) {
            if (Math.hypot(Double.parseDouble(city[2]) - lat, Double.parseDouble(city[3]) - lon)
                    < Math.hypot(Double.parseDouble(c[2]) - lat, Double.parseDouble(c[3]) - lon)) {
                c = city;
            }
        }
        long shift = Long.parseLong(c[15]);
        long midnight = (System.currentTimeMillis() / 1000 + shift) / 86400 * 86400 - shift;
        return "{\"coord\":{\"lat\":" + c[2] + ",\"lon\":" + c[3] + "},\"weather\":[{\"id\":" + c[4] + ",\"main\":\"" + c[5]
                + "\",\"description\":\"" + c[6] + "\"}],\"main\":{\"temp\":" + temperature(c[7], metric) + ",\"feels_like\":"
                + temperature(c[8], metric) + ",\"humidity\":" + c[9] + ",\"pressure\":" + c[14] + "},\"visibility\":" + c[11]
                + ",\"wind\":{\"speed\":" + (metric ? Math.round(Double.parseDouble(c[12]) * 0.44704 * 10) / 10.0 : c[12])
                + ",\"deg\":" + c[13] + "},\"clouds\":{\"all\":" + c[10] + "},\"sys\":{\"country\":\"" + c[1]
                + "\",\"sunrise\":" + (midnight + 6 * 3600) + ",\"sunset\":" + (midnight + 18 * 3600) + "},\"timezone\":"
                + shift + ",\"name\":\"" + c[0] + "\"}";
    }

    private static String temperature(String fahrenheit, boolean metric) {
        double f = Double.parseDouble(fahrenheit);
        return String.valueOf(metric ? Math.round((f - 32) * 5 / 9 * 10) / 10.0 : f);
    }

    /** Starts on a free loopback port and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", exchange -> {
            Map<String, String> query = new HashMap<>();
            // The appid key is never read, so a request with any key or none is answered, where
            // OpenWeatherMap refuses a request without a valid one.
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            // Only units=metric switches to Celsius and metres per second; a missing or standard
            // units value still gives Fahrenheit and miles per hour here, unlike OpenWeatherMap,
            // which gives Kelvin and metres per second by default.
            IpLookupServer.send(exchange, weather(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                    "metric".equals(query.get("units"))));
        });
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
