package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the ad server (the real one can't be had here): a plain HTTP server on the
 * loopback address and a free port. It answers GET /getinfo?app_id=... with the settings JSON its
 * caller gave for that app id (400 without app_id, 404 for an unknown one) and keeps the body of
 * every POST to /event... for the caller to read. It computes nothing of the SDK's.
 * The layout of the settings is in README.md beside this file.
 */
public class StandInAdServer {
    private HttpServer server;
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Queue<Integer> nextStatuses = new ConcurrentLinkedQueue<>();
    private final List<String> settingsRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private volatile CountDownLatch hold = new CountDownLatch(0);

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getinfo", this::answerSettings);
        server.createContext("/event", this::keepEvent);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        hold.countDown();
        if (server != null) server.stop(0);
        server = null;
    }

    /** Base URL, the value for the manifest meta-data adfurikun_api_url. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** An event URL to write into the settings, e.g. eventUrl("ad_lookup"). */
    public String eventUrl(String eventType) {
        return url() + "/event/" + eventType;
    }

    public void setSettings(String appId, String json) {
        settings.put(appId, json);
    }

    /** The next settings requests are answered with these status codes, one each, in order. */
    public void answerNext(int... statusCodes) {
        for (int code : statusCodes) nextStatuses.add(code);
    }

    /** Settings requests get no answer until holdAnswers(false) or stop(). */
    public void holdAnswers(boolean held) {
        hold.countDown();
        if (held) hold = new CountDownLatch(1);
    }

    /** The query strings of the settings requests so far. */
    public List<String> settingsRequests() {
        synchronized (settingsRequests) { return new ArrayList<>(settingsRequests); }
    }

    /** The posted event bodies so far, gunzipped when sent as gzip. */
    public List<String> events() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    private void answerSettings(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        settingsRequests.add(query == null ? "" : query);
        try { hold.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        String appId = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("app_id=")) appId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
        }
        Integer forced = nextStatuses.poll();
        String json = appId == null ? null : settings.get(appId);
        if (forced != null) {
            answer(exchange, forced, "{\"result\":\"error\",\"values\":{\"message\":\"status " + forced + "\"}}");
        } else if (appId == null || appId.isEmpty()) {
            answer(exchange, 400, "{\"result\":\"error\",\"values\":{\"message\":\"no app_id\"}}");
        } else if (json == null) {
            answer(exchange, 404, "{\"result\":\"error\",\"values\":{\"message\":\"unknown app_id\"}}");
        } else {
            answer(exchange, 200, json);
        }
    }

    private void keepEvent(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        events.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        answer(exchange, 200, "{\"result\":\"ok\"}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
