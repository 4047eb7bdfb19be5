// Stand-in for the app's remote config server (RemoteConfig.fetchConfig asks it, at the address
// that MainActivity.GetJniurl gives, i.e. the labtrial.config.url setting). On localhost it
// answers GET /<package>?dev=..&sdk=..&isar=.. with the config JSON (stubs/config.json, or what
// put() made of it) and any other path with 404.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    public static final String PACKAGE = "com.solvazo.labtrial";
    private static HttpServer server;
    private static volatile JSONObject config;

    /** Starts the server on a free port and returns its base address, e.g. http://localhost:1234/ */
    public static synchronized String start(File json) throws IOException {
        stop();
        try {
            config = new JSONObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(json + ": " + e.getMessage());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = "GET".equals(exchange.getRequestMethod())
                        && exchange.getRequestURI().getPath().equals("/" + PACKAGE);
                byte[] body = (found ? config.toString() : "Not found").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(found ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Serves the config with one key set to another value, e.g. put("numvers", 5). */
    public static void put(String key, Object value) throws JSONException {
        JSONObject changed = new JSONObject(config.toString());
        changed.put(key, value);
        config = changed;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }
}
