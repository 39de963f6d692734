// Stand-in for the app's backend (the placeholder host api.example in the code): the endpoints the app
// calls, on loopback, for runs and tests to start and point http.HttpClient.server at. Push
// subscriptions are kept in memory per push id; the device rules are what the run or test gives it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {
    private final HttpServer http;
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private volatile JsonElement rules = JsonParser.parseString("{\"version\":0,\"denies\":[]}");

    /** Starts on a free loopback port. */
    public ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        post("/public/device/push/subscribe", body -> {
            String pushId = text(body, "pushId"), deviceNo = text(body, "deviceNo");
            if (pushId.isEmpty() || deviceNo.isEmpty()) return answer(400, "pushId and deviceNo are required", null);
            subscriptions.computeIfAbsent(pushId, k -> ConcurrentHashMap.newKeySet()).add(deviceNo);
            return answer(200, "subscribed " + deviceNo, null);
        });
        post("/public/device/push/unsubscribe", body -> {
            Set<String> devices = subscriptions.getOrDefault(text(body, "pushId"), new HashSet<>());
            JsonElement nos = body.get("deviceNo");
            int removed = 0;
            for (JsonElement no : nos != null && nos.isJsonArray() ? nos.getAsJsonArray() : new JsonArray()) {
                if (devices.remove(no.getAsString())) removed++;
            }
            return answer(200, "unsubscribed " + removed, new JsonPrimitive(removed));
        });
        post("/public/device/push/checkSubscribe/status", body -> {
            boolean on = isSubscribed(text(body, "pushId"), text(body, "deviceNo"));
            return answer(200, on ? "subscribed" : "not subscribed", new JsonPrimitive(on ? 1 : 0));
        });
        http.createContext("/rules.json", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) send(exchange, 405, answer(405, "GET only", null));
            else send(exchange, 200, answer(200, "ok", rules));
        });
        http.start();
    }

    /** "http://127.0.0.1:PORT", the value for http.HttpClient.server. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** The rules GET /rules.json hands out: {"version":n,"denies":[{"pid","timeZone","name"}...]}. */
    public void setRules(String json) {
        rules = JsonParser.parseString(json);
    }

    public boolean isSubscribed(String pushId, String deviceNo) {
        Set<String> devices = subscriptions.get(pushId);
        return devices != null && devices.contains(deviceNo);
    }

    public void stop() {
        http.stop(0);
    }

    private interface Endpoint {
        JsonObject handle(JsonObject body);
    }

    private void post(String path, Endpoint endpoint) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!path.equals(exchange.getRequestURI().getPath())) {
                    send(exchange, 404, answer(404, "no such endpoint", null));
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, answer(405, "POST only", null));
                } else {
                    JsonObject body;
                    try {
                        body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    } catch (RuntimeException e) {
                        send(exchange, 400, answer(400, "body is not a JSON object", null));
                        return;
                    }
                    send(exchange, 200, endpoint.handle(body));
                }
            }
        });
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static JsonObject answer(int code, String message, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (result != null) answer.add("result", result);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
