// Stands in for the case-data service (Costants.CORONA_URL), which can't be had here: an HTTP server
// on 127.0.0.1 under /data/ answering Api.getCoronaUpdate(), GET countries, with the countries and
// their counts read from stubs/data/cases.json (JSON names of the app's Corona model).
package stubs;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;

public final class CaseDataService {
    static final Path DATA = Paths.get("stubs", "data", "cases.json");

    private final JsonArray countries;
    private final HttpServer server;

    CaseDataService(ExecutorService pool) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            countries = Stubs.GSON.fromJson(reader, JsonArray.class);
        }
        server = Stubs.server("/data/", this::handle, pool);
    }

    String url() {
        return Stubs.url(server, "/data/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && "/data/countries".equals(exchange.getRequestURI().getPath())) {
            Stubs.json(exchange, 200, countries);
        } else {
            Stubs.error(exchange, 404, "no such path");
        }
    }
}
