/*
 * Stand-in for the theme-catalogue server the app names (https://themes.example), not the real
 * service. It runs on loopback and builds, from its own data (stubs/themes.properties), the index
 * result_v2.json (the launcher, one category and one source per theme category), each source's
 * {"themes":[...]} (a theme's tags hold its colours too, as the store's colour filter reads them),
 * and a plain image of one colour for each theme, screen and category.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ThemeServer {

    private static final int SCREENS = 3;

    private final Properties data = new Properties();
    private final List<String[]> themes = new ArrayList<>();
    private HttpServer server;
    private String base;

    public ThemeServer() throws IOException {
        try (InputStream in = ThemeServer.class.getResourceAsStream("/stubs/themes.properties")) {
            data.load(in);
        }
        for (int i = 1; data.containsKey("theme." + i); i++) {
            themes.add(data.getProperty("theme." + i).split(","));
        }
    }

    /** The themes of each category, in the order first met. */
    private Map<String, List<String[]>> categories() {
        Map<String, List<String[]>> categories = new LinkedHashMap<>();
        for (String[] theme : themes) {
            categories.computeIfAbsent(theme[2], c -> new ArrayList<>()).add(theme);
        }
        return categories;
    }

    String index() {
        StringBuilder categories = new StringBuilder();
        StringBuilder sources = new StringBuilder();
        for (Map.Entry<String, List<String[]>> category : categories().entrySet()) {
            long time = 0;
            for (String[] theme : category.getValue()) {
                time = Math.max(time, Long.parseLong(theme[5]));
            }
            if (categories.length() > 0) {
                categories.append(',');
                sources.append(',');
            }
            categories.append("{\"url\":\"").append(base).append("/img/").append(category.getValue().get(0)[0])
                    .append(".png\",\"tag\":\"").append(category.getKey()).append("\"}");
            sources.append("{\"url\":\"").append(base).append("/source/").append(category.getKey())
                    .append(".json\",\"time\":").append(time).append(",\"deleted\":false}");
        }
        return "{\"launcher\":{\"packageName\":\"" + data.getProperty("launcher.package") + "\",\"name\":\""
                + data.getProperty("launcher.name") + "\"},\"categories\":[" + categories + "],\"sources\":[" + sources + "]}";
    }

    String source(String category) {
        StringBuilder list = new StringBuilder();
        for (String[] t : categories().getOrDefault(category, new ArrayList<>())) {
            String image = base + "/img/" + t[0];
            StringBuilder screens = new StringBuilder();
            for (int s = 1; s <= SCREENS; s++) {
                screens.append(s > 1 ? "," : "").append('"').append(image).append('_').append(s).append(".png\"");
            }
            if (list.length() > 0) list.append(',');
            list.append("{\"packageName\":\"").append(t[0]).append("\",\"name\":\"").append(t[1])
                    .append("\",\"version\":1,\"thumb\":\"").append(image).append(".png\",\"icon\":\"").append(image)
                    .append(".png\",\"promo\":\"").append(image).append(".png\",\"time\":").append(t[5])
                    .append(",\"downloads\":").append(t[6]).append(",\"rating\":").append(t[7])
                    .append(",\"urlDownload\":\"https://play.google.com/store/apps/details?id=").append(t[0])
                    .append("\",\"tags\":").append(array(t[3] + ";" + t[4])).append(",\"colors\":").append(array(t[4]))
                    .append(",\"screens\":[").append(screens).append("]}");
        }
        return "{\"themes\":[" + list + "]}";
    }

    private static String array(String items) {
        return "[\"" + String.join("\",\"", items.split(";")) + "\"]";
    }

    /** A 16 by 16 PNG of the theme's colour, for any image named after the theme's package. */
    byte[] image(String name) throws IOException {
        for (String[] theme : themes) {
            if (name.startsWith(theme[0])) {
                return png(Integer.parseInt(theme[8], 16));
            }
        }
        return null;
    }

    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream rows = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 16; y++) {
                rows.write(0);
                for (int x = 0; x < 16; x++) {
                    rows.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes());
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Starts on a free loopback port and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/result_v2.json", exchange -> IpLookupServer.send(exchange, index()));
        server.createContext("/source/", exchange -> {
            String file = exchange.getRequestURI().getPath().substring("/source/".length());
            IpLookupServer.send(exchange, source(file.replace(".json", "")));
        });
        server.createContext("/img/", exchange -> {
            byte[] image = image(exchange.getRequestURI().getPath().substring("/img/".length()));
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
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
