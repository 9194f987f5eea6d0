package com.velrivel.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's store server (which can't be had): a small HTTP server on 127.0.0.1 that
 * answers the paths of api.VelrivelApi under /api/1/, /api/2/, /preprod/1/, /preprod/2/ and
 * /assets/1/, the WordPress routes under /wp/wp-json/velrivel/v1/ and the pages the configuration
 * links to under /wp/, the payment providers under
 * /pay/{provider}/ (billing stand-ins, declined unless a test approves) and a placeholder PNG for
 * any image path. Run alone: java com.velrivel.stub.server.StubServer [port]. Tests: start().
 */
public class StubServer {

    /** The port the app's src/main/assets/sooners.properties names (18080 when the file is not found). */
    public static final int DEFAULT_PORT = appPort();
    /** Null members are left out: the app's Gson can't put a JSON null into its JsonObject fields. */
    static final Gson GSON = new GsonBuilder().create();

    private static HttpServer server;
    private static int port;
    private static volatile boolean billingApproved;
    private static volatile String lastPrefix;
    private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> codes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final java.security.SecureRandom random = new java.security.SecureRandom();

    /** Starts the server once per JVM on the default port (later calls do nothing) and returns the port. */
    public static int start() {
        return start(DEFAULT_PORT);
    }

    public static synchronized int start(int wantedPort) {
        if (server != null) return port;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 64);
            port = server.getAddress().getPort();
            Store.reset();
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread takes its daemon flag from the thread that starts it
            final HttpServer starting = server;
            Thread starter = new Thread(starting::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            port = server.getAddress().getPort();
            return port;
        } catch (IOException | InterruptedException e) {
            server = null;
            throw new IllegalStateException("stub server could not listen on " + wantedPort, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Drops everything the app posted and reloads the seed data; billing goes back to declined. */
    public static void reset() {
        Store.reset();
        billingApproved = false;
        lastPrefix = null;
        hits.clear();
        codes.clear();
    }

    /** Test-only switch: the payment stand-ins approve while this is on (default: declined). */
    public static void setBillingApproved(boolean approved) {
        billingApproved = approved;
    }

    static boolean billingApproved() {
        return billingApproved;
    }

    /** The prefix the last request came in on: "api/1", "api/2", "preprod/1", "preprod/2", "assets/1", "wp", "pay". */
    public static String lastPrefix() {
        return lastPrefix;
    }

    /** Every request seen since the last reset, as "METHOD prefix path". */
    public static List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /**
     * A new code of the given length for an email address or phone number, as the store's server
     * would mail or text it: written to the output, where the one trying the app reads it.
     */
    static String sendCode(String to, int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        codes.put(to, code.toString());
        System.out.println("stub server: code for " + to + ": " + code);
        return code.toString();
    }

    /** The last code sent to an email address or phone number, or null. */
    public static String codeSentTo(String to) {
        return codes.get(to);
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + (server != null ? port : DEFAULT_PORT);
    }

    private static int appPort() {
        try {
            String props = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/sooners.properties")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("api_environment=http://127\\.0\\.0\\.1:(\\d+)").matcher(props);
            if (m.find()) return Integer.parseInt(m.group(1));
        } catch (IOException ignored) {
            // run from elsewhere: the default port
        }
        return 18080;
    }

    static int port() {
        return server != null ? port : DEFAULT_PORT;
    }

    public static void main(String[] args) throws Exception {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Velrivel stub server on http://127.0.0.1:" + p + "/api/1/ (Ctrl-C stops)");
        Thread.currentThread().join();
    }

    // ---- request plumbing ----

    private static final Pattern PREFIX = Pattern.compile("^/(api/[12]|preprod/[12]|assets/1|wp/wp-json/velrivel/v1|pay/[A-Za-z0-9_-]+)(/.*)?$");

    /** One request: method, prefix, path below it, the merged query/form/JSON parameters and the JSON body. */
    static class Req {
        String method, prefix, path;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        JsonElement body;
        String raw = "";
        Map<String, String> vars = new LinkedHashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String var(String key) {
            return vars.get(key);
        }

        String token() {
            if (!p("token").isEmpty()) return p("token");
            String h = headers.get("token");
            return h == null ? "" : h;
        }
    }

    /** Thrown by handlers; becomes an error body in the shape the app reads. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static JsonObject errorBody(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** A raw answer (HTML, PNG, redirect) instead of JSON. */
    static class Raw {
        final int status;
        final String type;
        final byte[] bytes;
        final String location;

        Raw(int status, String type, byte[] bytes, String location) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
            this.location = location;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req req = parse(ex);
            hits.add(req.method + " " + req.prefix + " " + req.path);
            if (isImagePath(req.path)) {
                out = new Raw(200, "image/png", PNG, null);
            } else if (req.prefix == null && req.path.startsWith("/wp/")) {
                out = Routes.linkedPage(req.path);
            } else if (req.prefix == null) {
                throw new ApiError(404, "not_found", "No such path: " + ex.getRequestURI().getPath());
            } else {
                lastPrefix = req.prefix;
                if (req.prefix.startsWith("pay/")) out = Billing.handle(req);
                else if (req.prefix.startsWith("wp")) out = Routes.wordpress(req);
                else out = Routes.dispatch(req);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errorBody(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = errorBody("server_error", String.valueOf(e));
        }
        byte[] bytes;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            status = raw.status;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
            bytes = raw.bytes;
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            bytes = out == null ? new byte[0] : GSON.toJson(out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean empty = bytes.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        Matcher m = PREFIX.matcher(path);
        if (m.matches()) {
            req.prefix = m.group(1).startsWith("wp/") ? "wp" : m.group(1);
            req.path = m.group(2) == null ? "/" : m.group(2);
        } else {
            req.path = path;
        }
        req.path = decode(req.path);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        form(ex.getRequestURI().getRawQuery(), req.params);
        req.raw = read(ex.getRequestBody());
        String type = req.headers.containsKey("content-type") ? req.headers.get("content-type") : "";
        String trimmed = req.raw.trim();
        if (type.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                req.body = new JsonParser().parse(trimmed);
                if (req.body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : req.body.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) req.params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (RuntimeException ignored) {
                req.body = null;
            }
        } else if (!trimmed.isEmpty()) {
            form(req.raw, req.params);
        }
        return req;
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            // repeated keys (key[]=a&key[]=b) are joined with commas
            if (k.endsWith("[]")) k = k.substring(0, k.length() - 2);
            into.put(k, into.containsKey(k) && !into.get(k).isEmpty() ? into.get(k) + "," + v : v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isImagePath(String path) {
        String p = path.toLowerCase();
        return p.startsWith("/images/") || p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    /** A 1x1 plain green PNG served for every image path. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mPYiwMwDC0JAGMBjcFt7tvOAAAAAElFTkSuQmCC");
}
