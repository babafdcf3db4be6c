// Stand-in for the OpenWeatherMap API, which can't be reached here: answers WeatherLib 1.6.0's requests
// from a file of cities, honouring units and cnt. The app reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). Run: java stubs/WeatherServer.java PORT stubs/cities.csv
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Serves current weather, daily forecast and find requests from an in-memory list of CSV city
 * rows, with one context sending every path through answer.
 */
public class WeatherServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    public static HttpServer start(int port, Path data) throws IOException {
        List<String[]> cities = Files.lines(data).filter(l -> !l.startsWith("#")).map(l -> l.split(",")).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, cities));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> cities) throws IOException {
        Map<String, String> q = new HashMap<>();
        // The appid parameter is never checked, whereas OpenWeatherMap rejects a missing or
        // invalid key with 401.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            q.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        int cnt = Integer.parseInt(q.getOrDefault("cnt", "10"));
        String units = q.get("units");
        String body = null;
        // Cities are matched by id only, so a weather or forecast request by q, coordinates or zip
        // gets 404 here, though OpenWeatherMap accepts those.
        String[] city = cities.stream().filter(c -> c[0].equals(q.get("id"))).findFirst().orElse(null);
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/find")) {
            List<String[]> found = new ArrayList<>(cities);
            if ("like".equals(q.get("type"))) {
                found.removeIf(c -> !c[1].toLowerCase(Locale.ROOT).startsWith(q.get("q").toLowerCase(Locale.ROOT)));
            } else {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                found.sort(Comparator.comparingDouble(c -> Math.hypot(Double.parseDouble(c[3]) - lat, Double.parseDouble(c[4]) - lon)));
            }
            body = "{\"list\":[" + found.stream().limit(cnt).map(c -> String.format(
                    "{\"id\":%s,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}", c[0], c[1], c[2])).collect(Collectors.joining(",")) + "]}";
        } else if (city != null && path.endsWith("/weather")) {
            body = String.format("{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}],"
                    + "\"main\":{\"temp\":%s},\"wind\":{},\"clouds\":{},\"sys\":{\"country\":\"%s\"},\"id\":%s,\"name\":\"%s\"}",
                    city[4], city[3], city[5], city[6], city[7], temperature(city, 0, units), city[2], city[0], city[1]);
        } else if (city != null && path.endsWith("/forecast/daily")) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < cnt; i++) {
                // Clouds, pressure and humidity are fixed values here rather than reported ones.
                list.add(String.format("{\"dt\":%d,\"clouds\":40,\"temp\":{\"day\":%2$s,\"min\":%3$s,\"max\":%4$s,\"night\":%3$s,"
                        + "\"eve\":%2$s,\"morn\":%3$s},\"pressure\":1013,\"humidity\":60,\"weather\":[{\"id\":%5$s}]}",
                        System.currentTimeMillis() / 86400000 * 86400 + i * 86400L, temperature(city, i, units),
                        temperature(city, i - 4, units), temperature(city, i + 4, units), city[5]));
            }
            body = String.format("{\"city\":{\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},\"country\":\"%s\",\"population\":0},"
                    + "\"list\":[%s]}", city[1], city[3], city[4], city[2], String.join(",", list));
        }
        byte[] bytes = (body == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : body).getBytes("UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String temperature(String[] city, int offset, String units) {
        double celsius = Double.parseDouble(city[8]) + offset;
        double value = "imperial".equals(units) ? celsius * 9 / 5 + 32 : "metric".equals(units) ? celsius : celsius + 273.15;
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
