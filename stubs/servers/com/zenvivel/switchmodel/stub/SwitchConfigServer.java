// Stand-in for the maker's switch-config server that SwitchModel asks (not available here).
// GET /switches?packageName=..&versionCode=..&channel=.. answers SMResponseData JSON from a file.
package com.zenvivel.switchmodel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The switches file maps package name to channel to a list of SMData objects; "*" stands for any
 * channel that has no entry of its own:
 * {"com.orange.onekeylockscreen": {"*": [{"adIsOpen": true, "uadActionKey": "share",
 *  "uadActionDescription": "", "uadIntervalSeconds": 0, "uadSdkSort": ""}]}}
 * An unknown package or channel gets an empty list; a request without packageName gets 400.
 */
public final class SwitchConfigServer {
    private final HttpServer server;

    private SwitchConfigServer(int port, Supplier<String> switches) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/switches", exchange -> handle(exchange, switches));
        server.start();
    }

    /** Serves the switches in file, read again at each request. Port 0 picks a free port. */
    public static SwitchConfigServer start(int port, Path file) throws IOException {
        return new SwitchConfigServer(port, () -> {
            try {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        });
    }

    /** Serves the switches given as JSON text. Port 0 picks a free port. */
    public static SwitchConfigServer start(int port, String json) throws IOException {
        return new SwitchConfigServer(port, () -> json);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for SwitchModel's "switchmodel.url" system property. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/switches";
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange, Supplier<String> switches) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, answer(new JSONArray(), 405));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String packageName = query.get("packageName");
            if (packageName == null || packageName.isEmpty()) {
                send(exchange, 400, answer(new JSONArray(), 400));
                return;
            }
            String channel = query.getOrDefault("channel", "");
            JSONObject channels = new JSONObject(switches.get()).optJSONObject(packageName);
            JSONArray data = null;
            if (channels != null) {
                data = channels.has(channel) ? channels.optJSONArray(channel) : channels.optJSONArray("*");
            }
            send(exchange, 200, answer(data == null ? new JSONArray() : data, 200));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private static String answer(JSONArray data, int statusCode) throws JSONException {
        return new JSONObject()
                .put("data", data)
                .put("statusCode", statusCode)
                .put("timeStamp", (int) (System.currentTimeMillis() / 1000))
                .toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: SwitchConfigServer <port> <switches.json> */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: SwitchConfigServer <port> <switches.json>");
            System.exit(2);
        }
        SwitchConfigServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("switch-config server at " + server.url());
    }
}
