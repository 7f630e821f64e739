// Stands in for the app's own backend server (Costants.BASE_URL), which can't be had here: an HTTP
// server on 127.0.0.1 under /api/ serving every call of com.nornero.smartclass.database.api.Api except
// payment() (PaymentService) and getCoronaUpdate() (CaseDataService). Classes, subjects, topics and
// users come from stubs/data/backend.json, the notes file from stubs/data/notes.pdf; orders and
// subscriptions are kept in memory. It never grants TRIAL or PAID by itself: only a test's own call
// (setSubscription) sets a status, amount or date. Tests may also make it fail (outage) or hold its
// answers (hold, release).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public final class Backend {
    /** outage(CLOSED): each connection closes before any answer. */
    public static final int CLOSED = -1;

    static final Path DATA = Paths.get("stubs", "data", "backend.json");
    static final Path NOTES = Paths.get("stubs", "data", "notes.pdf");

    private final JsonArray classes;
    private final JsonArray subjects;
    private final JsonArray topics;
    private final JsonArray users;
    private final byte[] notes;
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();        // by order id
    private final Map<Integer, JsonObject> subscriptions = new LinkedHashMap<>(); // by user id
    private int nextOrderId = 1;
    private int nextSubscriptionId = 1;
    private final Random random = new Random();
    private final HttpServer server;
    private volatile int outage;
    private volatile CountDownLatch held;

    Backend(ExecutorService pool) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            data = Stubs.GSON.fromJson(reader, JsonObject.class);
        }
        classes = data.getAsJsonArray("classes");
        subjects = data.getAsJsonArray("subjects");
        topics = data.getAsJsonArray("topics");
        users = data.getAsJsonArray("users");
        notes = Files.readAllBytes(NOTES);
        server = Stubs.server("/api/", this::handle, pool);
    }

    String url() {
        return Stubs.url(server, "/api/");
    }

    // ---- for tests only ----

    /** Sets a user's subscription (created first if absent), as only a test may. */
    public synchronized void setSubscription(int userId, String status, long installationDate, double amount) {
        JsonObject subscription = subscriptionOf(userId);
        subscription.addProperty("status", status);
        subscription.addProperty("installationDate", installationDate);
        subscription.addProperty("amount", amount);
    }

    /** The status of the user's subscription, or null when none was created yet. */
    public synchronized String subscriptionStatus(int userId) {
        JsonObject subscription = subscriptions.get(userId);
        return subscription == null ? null : subscription.get("status").getAsString();
    }

    /** Every order so far, oldest first: id to status. */
    public synchronized Map<Integer, String> orderStatuses() {
        Map<Integer, String> statuses = new LinkedHashMap<>();
        orders.forEach((id, order) -> statuses.put(id, stringOrNull(order, "status")));
        return statuses;
    }

    /** The order's payment reference, or null for an unknown order. */
    public synchronized String orderReference(int orderId) {
        JsonObject order = orders.get(orderId);
        return order == null ? null : stringOrNull(order, "reference");
    }

    /** Records an order as if the app had made it; returns its id. */
    public synchronized int addOrder(int userId, int topicId, String reference, String status) {
        return createOrder(userId, topicId, reference, status).get("id").getAsInt();
    }

    /** Later calls fail with this HTTP status, or with CLOSED; 0 serves them again. */
    public void outage(int mode) {
        outage = mode;
    }

    /** Later calls wait unanswered until release(). */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch latch = held;
        held = null;
        if (latch != null) {
            latch.countDown();
        }
    }

    /** Forgets every order and subscription. */
    public synchronized void reset() {
        orders.clear();
        subscriptions.clear();
    }

    // ---- the API ----

    private void handle(HttpExchange exchange) throws IOException {
        int mode = outage;
        CountDownLatch latch = held;
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mode == CLOSED) {
            return; // Stubs.server closes the exchange unanswered
        }
        if (mode > 0) {
            Stubs.error(exchange, mode, "outage");
            return;
        }
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, String> query = Stubs.params(exchange.getRequestURI().getRawQuery());
        String route = method + " " + path[0] + (path.length > 2 ? "/*/" + path[2] : path.length > 1 ? "/*" : "");
        Integer id = path.length > 1 ? parseInt(path[1]) : null;
        if (path.length > 1 && id == null || path.length > 3) {
            Stubs.error(exchange, 404, "no such path");
            return;
        }
        switch (route) {
            case "GET classes":
                Stubs.json(exchange, 200, filter(classes, "levelId", Stubs.intParam(query, "levelId"), null, null));
                return;
            case "GET subjects":
                Stubs.json(exchange, 200, filter(subjects, "classId", Stubs.intParam(query, "classId"), null, null));
                return;
            case "GET topics": {
                JsonArray found = new JsonArray();
                for (JsonElement topic : filter(topics, "classId", Stubs.intParam(query, "classId"),
                        "subjectId", Stubs.intParam(query, "subjectId"))) {
                    found.add(withParents(topic.getAsJsonObject()));
                }
                Stubs.json(exchange, 200, found);
                return;
            }
            case "GET topics/*/file":
                if (byId(topics, id) == null) {
                    Stubs.error(exchange, 404, "no such topic");
                } else {
                    Stubs.send(exchange, 200, "application/pdf", notes);
                }
                return;
            case "POST orders":
                postOrder(exchange);
                return;
            case "GET orders/*":
            case "PUT orders/*":
                order(exchange, id);
                return;
            case "GET users/*/orders":
                userOrders(exchange, id);
                return;
            case "POST login":
                login(exchange);
                return;
            case "GET users/*/subscription":
                getSubscription(exchange, id);
                return;
            case "PUT subscriptions/*":
                putSubscription(exchange, id);
                return;
            default:
                Stubs.error(exchange, 404, "no such path");
        }
    }

    private void postOrder(HttpExchange exchange) throws IOException {
        JsonObject body = jsonBody(exchange);
        if (body == null || !body.has("userId") || !body.has("fileId")) {
            Stubs.error(exchange, 400, "userId and fileId are required");
            return;
        }
        int userId = body.get("userId").getAsInt();
        int topicId = body.get("fileId").getAsInt();
        if (byId(users, userId) == null || byId(topics, topicId) == null) {
            Stubs.error(exchange, 400, "unknown user or topic");
            return;
        }
        JsonObject order;
        synchronized (this) {
            order = createOrder(userId, topicId, stringOrNull(body, "reference"), stringOrNull(body, "status"));
        }
        Stubs.json(exchange, 200, withTopic(order));
    }

    private void order(HttpExchange exchange, int id) throws IOException {
        JsonObject body = null;
        if ("PUT".equals(exchange.getRequestMethod())) {
            body = jsonBody(exchange);
            if (body == null) {
                Stubs.error(exchange, 400, "an order is required");
                return;
            }
            if (body.has("fileId") && byId(topics, body.get("fileId").getAsInt()) == null) {
                Stubs.error(exchange, 400, "unknown topic");
                return;
            }
        }
        JsonObject order;
        synchronized (this) {
            order = orders.get(id);
            if (order != null && body != null) {
                for (String key : new String[]{"userId", "fileId", "reference", "status"}) {
                    if (body.has(key)) {
                        order.add(key, body.get(key));
                    }
                }
            }
            order = order == null ? null : order.deepCopy();
        }
        if (order == null) {
            Stubs.error(exchange, 404, "no such order");
        } else {
            Stubs.json(exchange, 200, withTopic(order));
        }
    }

    private void userOrders(HttpExchange exchange, int userId) throws IOException {
        JsonArray found = new JsonArray();
        synchronized (this) {
            for (JsonObject order : orders.values()) {
                if (order.get("userId").getAsInt() == userId) {
                    found.add(withTopic(order.deepCopy()));
                }
            }
        }
        Stubs.json(exchange, 200, found);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = Stubs.params(Stubs.body(exchange));
        String phone = form.get("phone");
        String password = form.get("password");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("phone").getAsString().equals(phone)
                    && user.get("password").getAsString().equals(password)) {
                JsonObject answer = user.deepCopy();
                answer.remove("password");
                Stubs.json(exchange, 200, answer);
                return;
            }
        }
        Stubs.error(exchange, 401, "wrong phone or password");
    }

    private void getSubscription(HttpExchange exchange, int userId) throws IOException {
        if (byId(users, userId) == null) {
            Stubs.error(exchange, 404, "no such user");
            return;
        }
        JsonObject subscription;
        synchronized (this) {
            subscription = subscriptionOf(userId).deepCopy();
        }
        Stubs.json(exchange, 200, subscription);
    }

    private void putSubscription(HttpExchange exchange, int id) throws IOException {
        Map<String, String> form = Stubs.params(Stubs.body(exchange));
        String status = form.get("status");
        if (status == null || status.isEmpty()) {
            Stubs.error(exchange, 400, "status is required");
            return;
        }
        JsonObject found = null;
        synchronized (this) {
            for (JsonObject subscription : subscriptions.values()) {
                if (subscription.get("id").getAsInt() == id) {
                    subscription.addProperty("status", status);
                    if (form.get("reference") != null) {
                        subscription.addProperty("reference", form.get("reference"));
                    }
                    found = subscription.deepCopy();
                }
            }
        }
        if (found == null) {
            Stubs.error(exchange, 404, "no such subscription");
        } else {
            Stubs.json(exchange, 200, found);
        }
    }

    // ---- data ----

    /** Caller holds the lock. */
    private JsonObject createOrder(int userId, int topicId, String reference, String status) {
        JsonObject order = new JsonObject();
        order.addProperty("id", nextOrderId++);
        order.addProperty("userId", userId);
        order.addProperty("fileId", topicId);
        order.addProperty("reference", reference);
        order.addProperty("status", status);
        orders.put(order.get("id").getAsInt(), order);
        return order.deepCopy();
    }

    /** The user's subscription, created with status REQUEST on first use. Caller holds the lock. */
    private JsonObject subscriptionOf(int userId) {
        JsonObject subscription = subscriptions.get(userId);
        if (subscription == null) {
            JsonObject user = byId(users, userId);
            subscription = new JsonObject();
            subscription.addProperty("id", nextSubscriptionId++);
            subscription.addProperty("userId", userId);
            subscription.addProperty("phoneId", user == null ? "" : user.get("phone").getAsString());
            subscription.addProperty("amount", 0.0);
            subscription.addProperty("status", "REQUEST");
            subscription.addProperty("reference", newReference());
            subscription.addProperty("installationDate", new Date().getTime());
            subscriptions.put(userId, subscription);
        }
        return subscription;
    }

    private String newReference() {
        while (true) {
            String reference = "0237" + String.format("%04d", random.nextInt(10000));
            boolean used = false;
            for (JsonObject subscription : subscriptions.values()) {
                used |= reference.equals(subscription.get("reference").getAsString());
            }
            if (!used) {
                return reference;
            }
        }
    }

    /** The order with its topic attached (the topic with its class and subject). */
    private JsonObject withTopic(JsonObject order) {
        JsonObject topic = byId(topics, order.get("fileId").getAsInt());
        if (topic != null) {
            order.add("topic", withParents(topic));
        }
        return order;
    }

    /** A copy of the topic with "classes" and "subject" attached. */
    private JsonObject withParents(JsonObject topic) {
        JsonObject copy = topic.deepCopy();
        JsonObject classObject = byId(classes, topic.get("classId").getAsInt());
        JsonObject subject = byId(subjects, topic.get("subjectId").getAsInt());
        if (classObject != null) {
            copy.add("classes", classObject.deepCopy());
        }
        if (subject != null) {
            copy.add("subject", subject.deepCopy());
        }
        return copy;
    }

    /** Rows whose key1 (and key2, when given) equal the values asked; a missing value matches none. */
    private static JsonArray filter(JsonArray rows, String key1, Integer value1, String key2, Integer value2) {
        JsonArray found = new JsonArray();
        if (value1 == null || key2 != null && value2 == null) {
            return found;
        }
        for (JsonElement row : rows) {
            JsonObject object = row.getAsJsonObject();
            if (object.get(key1).getAsInt() == value1
                    && (key2 == null || object.get(key2).getAsInt() == value2)) {
                found.add(object.deepCopy());
            }
        }
        return found;
    }

    private static JsonObject byId(JsonArray rows, Integer id) {
        if (id == null) {
            return null;
        }
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        try {
            JsonElement element = Stubs.GSON.fromJson(Stubs.body(exchange), JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String stringOrNull(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Integer parseInt(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
