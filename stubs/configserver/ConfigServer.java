package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the remote config server that ConfigFetcher talks to, which can't be had here.
 * It listens on a loopback port of its own; GET /config.txt answers the properties that
 * ConfigFetcher.applyConfig reads (cfgprefix and the cfgN entries in {@link #published}), and
 * POST /config answers the settings that {@link #apps} keeps for the posted pg and type, or 404
 * for an app it doesn't know.
 */
public final class ConfigServer {
    /** What GET /config.txt publishes: cfgprefix (this server) and cfg1 (its own config URL). */
    public final Properties published = new Properties();
    /** Settings per app, keyed "pg/type.field" (next_interval, main_pack, main_action). */
    public final Properties apps = new Properties();
    /** Every JSON body POSTed to /config. */
    public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.txt", this::serveProperties);
        server.createContext("/config", this::serveConfig);
        published.setProperty("cfgprefix", baseUrl());
        published.setProperty("cfg1", configUrl());
        try (InputStream in = ConfigServer.class.getResourceAsStream("apps.properties")) {
            apps.load(in);
        }
        server.start();
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public String configUrl() {
        return baseUrl() + "/config.txt";
    }

    public void stop() {
        server.stop(0);
    }

    private void serveProperties(HttpExchange exchange) throws IOException {
        StringWriter text = new StringWriter();
        published.store(text, null);
        answer(exchange, 200, text.toString());
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            posts.add(request);
            String app = request.optString("pg") + "/" + request.optString("type") + ".";
            if (!apps.containsKey(app + "main_pack")) {
                answer(exchange, 404, "{}");
                return;
            }
            JSONObject config = new JSONObject();
            config.put("next_interval", Integer.parseInt(apps.getProperty(app + "next_interval")));
            config.put("main_pack", apps.getProperty(app + "main_pack"));
            config.put("main_action", apps.getProperty(app + "main_action"));
            answer(exchange, 200, config.toString());
        } catch (Exception e) {
            answer(exchange, 400, "");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
