// Stands in for the payment (mobile money) service (Costants.PAYMENT_URL), which can't be had here:
// an HTTP server on 127.0.0.1 under /pay/ answering Api.payment(), GET payments?reference=R&limit=N,
// with the payments recorded for that reference, in the JSON names of the app's Mlipa model. Nobody
// pays here: the list stays empty unless a test records a payment through recordPayment().
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class PaymentService {
    private final Map<Long, List<JsonObject>> payments = new HashMap<>(); // by reference number, newest first
    private int receipts;
    private final HttpServer server;

    PaymentService(ExecutorService pool) throws IOException {
        server = Stubs.server("/pay/", this::handle, pool);
    }

    String url() {
        return Stubs.url(server, "/pay/");
    }

    /** Records a payment of amount TZS for the reference (a number such as "02370042"), as only a test may. */
    public synchronized void recordPayment(String reference, double amount) {
        long number = Long.parseLong(reference);
        String now = Instant.now().toString();
        JsonObject payment = new JsonObject();
        payment.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        payment.addProperty("reference", number);
        payment.addProperty("amount", amount);
        payment.addProperty("charges", 0.0);
        payment.addProperty("ACTION", "PAYMENT");
        payment.addProperty("MKEY", "400700");
        payment.addProperty("receipt", String.format("MP%08d", ++receipts));
        payment.addProperty("msisdn", 255712345678L);
        payment.addProperty("timestamp", now);
        payment.addProperty("createdAt", now);
        payment.addProperty("updatedAt", now);
        payments.computeIfAbsent(number, k -> new ArrayList<>()).add(0, payment);
    }

    /** Forgets every payment. */
    public synchronized void reset() {
        payments.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !"/pay/payments".equals(path)) {
            Stubs.error(exchange, 404, "no such path");
            return;
        }
        Map<String, String> query = Stubs.params(exchange.getRequestURI().getRawQuery());
        Integer limit = query.containsKey("limit") ? Stubs.intParam(query, "limit") : Integer.valueOf(100);
        long reference;
        try {
            reference = Long.parseLong(query.get("reference"));
        } catch (NumberFormatException e) {
            Stubs.error(exchange, 400, "reference must be a number");
            return;
        }
        if (limit == null || limit < 0) {
            Stubs.error(exchange, 400, "limit must be a number");
            return;
        }
        JsonArray found = new JsonArray();
        synchronized (this) {
            for (JsonObject payment : payments.getOrDefault(reference, new ArrayList<>())) {
                if (found.size() < limit) {
                    found.add(payment.deepCopy());
                }
            }
        }
        Stubs.json(exchange, 200, found);
    }
}
