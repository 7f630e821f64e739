// Starts the stand-ins for the three servers the app talks to (its backend, the payment service and
// the case-data service), which can't be had here, on 127.0.0.1, and points the app at them through
// the system properties that com.nornero.smartclass.util.Costants reads once. Tests call start()
// before any app code runs. Also holds the small HTTP helpers the three stand-ins share.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Stubs {
    static final Gson GSON = new Gson();

    private static Backend backend;
    private static PaymentService payments;

    private Stubs() {
    }

    /** Starts the three servers once (per class loader) and sets the smartclass.* URL properties. */
    public static synchronized void start() {
        if (backend != null) {
            return;
        }
        ExecutorService pool = Executors.newFixedThreadPool(6, runnable -> {
            Thread thread = new Thread(runnable, "stubs-http");
            thread.setDaemon(true);
            return thread;
        });
        try {
            Backend b = new Backend(pool);
            PaymentService p = new PaymentService(pool);
            CaseDataService c = new CaseDataService(pool);
            System.setProperty("smartclass.baseUrl", b.url());
            System.setProperty("smartclass.paymentUrl", p.url());
            System.setProperty("smartclass.coronaUrl", c.url());
            backend = b;
            payments = p;
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in servers did not start", e);
        }
    }

    public static Backend backend() {
        start();
        return backend;
    }

    public static PaymentService payments() {
        start();
        return payments;
    }

    // ---- helpers shared by the stand-ins ----

    static HttpServer server(String basePath, com.sun.net.httpserver.HttpHandler handler,
                             ExecutorService pool) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(basePath, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Throwable t) {
                error(exchange, 500, String.valueOf(t));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(pool);
        server.start();
        return server;
    }

    static String url(HttpServer server, String basePath) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + basePath;
    }

    /** Query string or form body "a=1&b=x" to a map, decoded. */
    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** An int parameter, or null when it is missing or not a number. */
    static Integer intParam(Map<String, String> params, String name) {
        try {
            return Integer.valueOf(params.get(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void json(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange exchange, int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        try {
            json(exchange, code, json);
        } catch (IOException | RuntimeException ignored) {
            // headers already sent or client gone: nothing more to tell it
        }
    }
}
