/*
 * Stand-in for the banner-config server the app names (https://www.banner-host.example), not the
 * real service. It runs on loopback and builds banners/banner_v4.json from its own data,
 * stubs/banners.properties, and serves the banner images listed there.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;

public class BannerServer {

    private final Properties data = new Properties();
    private HttpServer server;
    private String base;

    public BannerServer() throws IOException {
        try (InputStream in = BannerServer.class.getResourceAsStream("/stubs/banners.properties")) {
            data.load(in);
        }
    }

    /** The config the app reads: the game switch, the GameZop block with its banners, the API keys. */
    String config() {
        StringBuilder banners = new StringBuilder();
        for (int i = 1; data.containsKey("banner." + i); i++) {
            // size,type,lang,image
            String[] f = data.getProperty("banner." + i).split(",");
            if (banners.length() > 0) banners.append(',');
            banners.append("{\"size\":\"").append(f[0]).append("\",\"type\":\"").append(f[1])
                    .append("\",\"lang\":\"").append(f[2]).append("\",\"url\":\"")
                    .append(base).append("/banners/img/").append(f[3]).append("\"}");
        }
        return "{\"enable_game\":" + data.getProperty("enable_game")
                + ",\"gamezop\":{\"enable\":" + data.getProperty("gamezop.enable")
                + ",\"url\":\"" + base + data.getProperty("gamezop.path") + "\",\"banners\":[" + banners + "]}"
                + ",\"apis\":\"" + data.getProperty("apis") + "\"}";
    }

    /** Starts on a free loopback port and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/banners/banner_v4.json", exchange -> IpLookupServer.send(exchange, config()));
        server.createContext("/banners/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/banners/img/".length());
            try (InputStream in = BannerServer.class.getResourceAsStream("/stubs/banners/" + name);
                 OutputStream out = exchange.getResponseBody()) {
                if (in == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] image = in.readAllBytes();
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                out.write(image);
            }
        });
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }
}
