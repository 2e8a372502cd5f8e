// Stand-in for the logging service (log.sdk.LogManager.serviceUrl): a small HTTP server taking what
// log.sdk.core.net.api.ApiClient posts to api/<kind> - "config" (answers whether logs may be
// uploaded), "session" (a registration, answers a new id), "logs", "issue", "attachment" and "device"
// (device info with its key-values) - and keeping every body in memory by kind for tests to read.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class LogServer {
    private static final List<String> KINDS = Arrays.asList("config", "session", "logs", "issue", "attachment", "device");

    private final HttpServer server;
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextSessionId = new AtomicLong(1);
    /** The config answer: whether the app may upload its logs. */
    public volatile boolean logsEnabled = true;

    private LogServer(HttpServer server) {
        this.server = server;
    }

    /** Port 0 takes a free port. */
    public static LogServer start(int port) throws IOException {
        LogServer logServer = new LogServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        logServer.server.createContext("/", logServer::handle);
        logServer.server.start();
        return logServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies that arrived at api/kind, oldest first; a registration's id is its place + 1. */
    public List<JsonObject> received(String kind) {
        return received.getOrDefault(kind, Collections.emptyList());
    }

    /** The next request to api/kind answers 503. */
    public void failNext(String kind) {
        failing.add(kind);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        JsonObject answer = new JsonObject();
        int status = 200;
        if (!KINDS.contains(kind) || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
        } else if (failing.remove(kind)) {
            status = 503;
        } else {
            JsonObject body = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            received.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(body);
            if (kind.equals("session")) {
                answer.addProperty("id", nextSessionId.getAndIncrement());
            } else if (kind.equals("config")) {
                answer.addProperty("enabled", logsEnabled);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LogServer logServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Logging service stand-in at " + logServer.url());
    }
}
