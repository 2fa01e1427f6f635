/*
 * Stand-in for the geocoding web service that LocationReminder asks, which this machine can't
 * reach: a small HTTP server on 127.0.0.1 that answers GET .../maps/api/geocode/json?address=...
 * from the place list places.tsv beside it (name, latitude, longitude, location type), with the
 * place of that name or else the first whose name contains the address, ignoring case. Start it on its own with
 * java -cp target/classes geocode.GeocodeServer PORT
 */
package geocode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeocodeServer implements HttpHandler {

    private final List<String[]> places = new ArrayList<String[]>();

    private GeocodeServer() throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(
                GeocodeServer.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.isEmpty()) {
                this.places.add(line.split("\t"));
            }
        }
        reader.close();
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0 picks a free one).
     */
    public static HttpServer start(final int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/geocode/json", new GeocodeServer());
        server.start();
        return server;
    }

    public static void main(final String[] args) throws IOException {
        final HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("geocoder at http://127.0.0.1:" + server.getAddress().getPort()
                + "/maps/api/geocode/json");
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        String address = "";
        final String query = exchange.getRequestURI().getRawQuery();
        for (final String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("address=")) {
                address = URLDecoder.decode(parameter.substring("address=".length()), "UTF-8");
            }
        }
        final String[] place = find(address.trim().toLowerCase(Locale.ROOT));
        final String body = place == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                : "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[1]
                        + ",\"lng\":" + place[2] + "},\"location_type\":\"" + place[3] + "\"}}]}";
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String[] find(final String address) {
        String[] found = null;
        if (!address.isEmpty()) {
            for (final String[] place : this.places) {
                final String name = place[0].toLowerCase(Locale.ROOT);
                if (name.equals(address)) {
                    return place;
                } else if (found == null && name.contains(address)) {
                    found = place;
                }
            }
        }
        return found;
    }
}
