/* Stand-in for the config host and the track API on localhost:8089, serving the files in stubs/. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

public class StubServer implements HttpHandler {
    /** Served in place of stubs/config.json while set. */
    public static String config;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
            server.createContext("/", new StubServer());
            server.start();
        }
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", file)), "ISO-8859-1");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = respond(exchange.getRequestURI());
        } catch (JSONException e) {
            body = "";
        }
        byte[] bytes = body.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String respond(URI uri) throws IOException, JSONException {
        HashMap<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            params.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        String currentConfig = config != null ? config : read("config.json");
        if (uri.getPath().equals("/config.json") || uri.getPath().equals("/artwork.png")) {
            return uri.getPath().equals("/artwork.png") ? read("artwork.png") : currentConfig;
        } else if (!new JSONObject(currentConfig).getString("sound_cloud_client_id").equals(params.get("client_id"))) {
            return "";
        }
        // Every path other than the config and artwork gets this same track search, unlike the
        // SoundCloud API, where each endpoint serves its own data.
        JSONArray tracks = new JSONArray(read("tracks.json"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            String text = track.getString("title") + " " + track.getJSONObject("user").getString("username");
            if (text.toLowerCase().contains(params.getOrDefault("q", "").toLowerCase())
                    && track.getString("genre").equalsIgnoreCase(params.getOrDefault("genres", track.getString("genre")))) {
                found.put(track);
            }
        }
        return found.toString();
    }
}
