/*
 * Stand-in for the maker's servers (the evdavan user API and forum, pay, fatigue, user terms):
 * one plain HTTP server on a loopback port, on the JDK's com.sun.net.httpserver. It keeps what it
 * is told in memory and answers from that; each area's endpoints are registered by its own class.
 * Point the app at it with the system property sdk.host (for example http://127.0.0.1:8123).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One endpoint: it reads the request and returns what is sent back (a String as it is, anything else as JSON). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A request as the endpoints see it: form and query fields, the JSON body if there is one, the headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        public JsonObject json;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = readAll(exchange.getRequestBody());
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonElement element = JsonParser.parseString(text);
                json = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (!type.startsWith("multipart/")) {
                parseForm(text);
            }
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static final Gson GSON = new Gson();
    private static StandInServer running;

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server once in this JVM (port 0 takes a free one), with every area's endpoints. */
    public static synchronized StandInServer start(int port) throws IOException {
        if (running == null) {
            StandInServer s = new StandInServer(port);
            // each area's endpoints register here
            FatigueEndpoints.register(s);
            s.server.start();
            running = s;
        }
        return running;
    }

    public static synchronized StandInServer get() {
        return running;
    }

    /** http://127.0.0.1:port, the value for sdk.host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers an endpoint by its exact path. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                status = 404;
                out = ("no endpoint " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply = handler.handle(new Request(exchange));
                out = reply instanceof byte[] ? (byte[]) reply
                        : (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Writes what the stand-in "sends" (codes, messages) where a person can read it. */
    public static void announce(String text) {
        System.out.println("[stand-in server] " + text);
    }
}
