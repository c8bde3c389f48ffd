/*
 * Stand-in for the IP-lookup servers the app names (http://203.0.113.7:5000/api/ip and its
 * fallback http://203.0.113.58/ip/ip2locationf1.php), not the real service. It runs on loopback and
 * answers the caller's country from its own small table, stubs/ip-lookup.csv.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IpLookupServer {

    /** One row of the table: a network with its prefix length, and where it is. */
    static class Range {
        long network;
        int prefix;
        String country;
        String city;
        double latitude;
        double longitude;

        boolean contains(long address) {
            long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
            return (address & mask) == (network & mask);
        }
    }

    private final List<Range> ranges = new ArrayList<>();
    private HttpServer server;

    public IpLookupServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                IpLookupServer.class.getResourceAsStream("/stubs/ip-lookup.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split(",", -1);
                Range r = new Range();
                String[] net = f[0].split("/");
                r.network = toLong(InetAddress.getByName(net[0]));
                r.prefix = Integer.parseInt(net[1]);
                r.country = f[1];
                r.city = f[2];
                r.latitude = Double.parseDouble(f[3]);
                r.longitude = Double.parseDouble(f[4]);
                ranges.add(r);
            }
        }
    }

    private static long toLong(InetAddress address) {
        byte[] b = address.getAddress();
        return ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL);
    }

    /** The most specific row for the address, or null. */
    Range lookup(InetAddress address) {
        Range best = null;
        long a = toLong(address);
        for (Range r : ranges) {
            if (r.contains(a) && (best == null || r.prefix > best.prefix)) best = r;
        }
        return best;
    }

    /** Starts on a free loopback port and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/ip", exchange -> {
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            Range r = lookup(caller);
            // Without a city the primary answers blank, and the app asks the fallback.
            String body = r == null || r.city.isEmpty() ? "" : "{\"ip\":\"" + caller.getHostAddress()
                    + "\",\"city\":\"" + r.city + "\",\"country\":{\"iso_code\":\"" + r.country
                    + "\"},\"location\":{\"latitude\":" + r.latitude + ",\"longitude\":" + r.longitude + "}}";
            send(exchange, body);
        });
        server.createContext("/ip/ip2locationf1.php", exchange -> {
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            Range r = lookup(caller);
            send(exchange, "{\"ip\":\"" + caller.getHostAddress() + "\",\"countrycode\":\""
                    + (r == null ? "" : r.country) + "\"}");
        });
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
