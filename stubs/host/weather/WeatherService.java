/* Stand-in for the weather service that the client library queried (the real one is gone): a
 * loopback HTTP server answering GET /weather?q=<place> or ?lat=<lat>&lon=<lon> (the nearest
 * place), with u=c or u=f, from the place files in stubs/places: the place's "key=value" lines,
 * temperatures in the asked unit; an unknown place gets 404 "not found". */
package weather;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class WeatherService {

    /** Queries answered so far. */
    public static volatile int hits;

    /** Starts the service on a free loopback port and points the client's "yweather.url" at it. */
    public static HttpServer start() throws IOException {
        List<Properties> places = new ArrayList<>();
        for (File file : new File("stubs/places").listFiles()) {
            Properties place = new Properties();
            try (FileReader reader = new FileReader(file, UTF_8)) {
                place.load(reader);
            }
            places.add(place);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather", exchange -> answer(exchange, places));
        server.start();
        System.setProperty("yweather.url", "http://localhost:" + server.getAddress().getPort() + "/weather");
        return server;
    }

    private static void answer(HttpExchange exchange, List<Properties> places) throws IOException {
        hits++;
        Properties query = new Properties();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.setProperty(keyValue[0], URLDecoder.decode(keyValue[1], UTF_8));
        }
        Properties reply = query.containsKey("q")
                ? places.stream().filter(place -> place.getProperty("city").equalsIgnoreCase(query.getProperty("q")))
                        .findFirst().orElse(null)
                : places.stream().min(Comparator.comparingDouble(place -> Math.hypot(
                        number(query, "lat") - number(place, "lat"), number(query, "lon") - number(place, "lon"))))
                        .get();
        String body = "not found";
        if (reply != null) {
            reply = (Properties) reply.clone();
            for (String key : reply.stringPropertyNames()) {
                if (query.getProperty("u").equals("f") && key.matches("temp|low\\d|high\\d")) {
                    int celsius = Integer.parseInt(reply.getProperty(key));
                    reply.setProperty(key, String.valueOf(Math.round(celsius * 9 / 5.0 + 32)));
                }
            }
            StringWriter writer = new StringWriter();
            reply.store(writer, null);
            body = writer.toString();
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(reply == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static double number(Properties properties, String key) {
        return Double.parseDouble(properties.getProperty(key));
    }
}
