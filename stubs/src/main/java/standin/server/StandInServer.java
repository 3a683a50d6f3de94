/*
 * Stand-in for the maker's servers (the evdavan user API and forum, pay, fatigue, user terms):
 * one plain HTTP server on a loopback port, on the JDK's com.sun.net.httpserver. It keeps what it
 * is told in memory and answers from that; each area's endpoints are registered by its own class.
 * Point the app at it with the system property sdk.host (for example http://127.0.0.1:8123).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /**
     * One endpoint: it reads the request and returns what is sent back (a String or byte[] as it is, a URI as a
     * redirect to it, anything else as JSON).
     */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /**
     * A request as the endpoints see it: form and query fields (multipart text parts too, and the fields of a
     * JSON body), the multipart file parts.
     */
    public static final class Request {
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            body = exchange.getRequestBody().readAllBytes();
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else {
                parseForm(text);
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                    continue;
                }
                byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, headerEnd).contains("filename=")) {
                    files.put(name.group(1), value);
                } else {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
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
            UserApiEndpoints.register(s);
            PayEndpoints.register(s);
            ForumEndpoints.register(s);
            s.server.start();
            running = s;
        }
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
                if (reply instanceof URI) {
                    exchange.getResponseHeaders().set("Location", reply.toString());
                    status = 302;
                }
                out = reply instanceof URI ? new byte[0] : reply instanceof byte[] ? (byte[]) reply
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

    /** Writes what the stand-in "sends" (codes, messages) where a person can read it. */
    public static void announce(String text) {
        System.out.println("[stand-in server] " + text);
    }
}
