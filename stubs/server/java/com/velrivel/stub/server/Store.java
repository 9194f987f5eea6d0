package com.velrivel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-memory data of the store server stand-in: the seed tables (seed/*.json on the class path, or
 * stubs/server/seed/ when run alone) plus whatever the app posts, with the generic look-ups,
 * filters and paging the routes use. reset() reloads the seed.
 */
class Store {

    static final String[] SEED = {"stores", "catalog", "products", "offers", "recipes", "reference", "users", "configuration"};

    static final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    static JsonObject configuration = new JsonObject();
    static JsonObject wordpress = new JsonObject();
    private static final AtomicInteger seq = new AtomicInteger(90000);

    static synchronized void reset() {
        tables.clear();
        seq.set(90000);
        for (String name : SEED) {
            JsonObject file = load(name).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : file.entrySet()) {
                if (e.getKey().startsWith("_")) continue;
                if (e.getKey().equals("configuration")) configuration = e.getValue().getAsJsonObject();
                else if (e.getKey().equals("wordpress")) wordpress = e.getValue().getAsJsonObject();
                else {
                    List<JsonObject> rows = t(e.getKey());
                    for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
                }
            }
        }
    }

    private static JsonElement load(String name) {
        try {
            InputStream in = Store.class.getClassLoader().getResourceAsStream("seed/" + name + ".json");
            if (in == null) {
                File f = new File("stubs/server/seed/" + name + ".json");
                if (!f.exists()) f = new File(System.getProperty("stub.seed", "."), name + ".json");
                in = Files.newInputStream(f.toPath());
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // the seed's own links name port 18080: point them at the port this server runs on
                String text = new java.io.BufferedReader(r).lines().collect(java.util.stream.Collectors.joining("\n"));
                return new JsonParser().parse(text.replace("127.0.0.1:18080", "127.0.0.1:" + StubServer.port()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name + ".json not found", e);
        }
    }

    static synchronized List<JsonObject> t(String table) {
        List<JsonObject> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    static String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    static synchronized JsonObject find(String table, String id) {
        if (id == null) return null;
        for (JsonObject o : t(table)) if (id.equals(s(o, "id"))) return o;
        return null;
    }

    static JsonObject get(String table, String id) {
        JsonObject o = find(table, id);
        if (o == null) throw new StubServer.ApiError(404, "not_found", "The record was not found.");
        return o;
    }

    static synchronized JsonObject insert(String table, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", nextId());
        if (!o.has("created_at")) o.addProperty("created_at", now());
        t(table).add(o);
        return o;
    }

    static synchronized boolean delete(String table, String id) {
        return t(table).remove(find(table, id));
    }

    static synchronized List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t(table)) if (value != null && value.equals(s(o, key))) out.add(o);
        return out;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    // ---- JSON helpers ----

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key).replace("$", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], StubServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "$%.2f", v);
    }

    /** Copies the non-control parameters onto a record (all values kept as strings, like the form fields they came from). */
    static JsonObject merge(JsonObject into, StubServer.Req req) {
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!CONTROL.contains(e.getKey()) && !e.getKey().equals("id")) into.addProperty(e.getKey(), e.getValue());
        }
        if (req.body != null && req.body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : req.body.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonPrimitive() && !CONTROL.contains(e.getKey())) into.add(e.getKey(), e.getValue());
            }
        }
        return into;
    }

    // ---- generic filters and paging over a list ----

    static final Set<String> CONTROL = new HashSet<>(Arrays.asList("app_key", "app_version", "app_build", "token", "limit",
            "skip", "sort", "q", "fields", "no_limit", "page", "per_page", "locale", "intent", "distance", "latitude", "longitude"));

    /**
     * Keeps rows that match every parameter naming one of their fields (comma lists match any; an
     * array field matches when it holds the value), then the q search over name/description/brand
     * (and a store's address), then sort (name, or any "<field>_sort" / "-field") and limit/skip
     * paging. Returns {total, items}.
     */
    static JsonObject page(List<JsonObject> rows, StubServer.Req req, String... skipKeys) {
        Set<String> skip = new HashSet<>(Arrays.asList(skipKeys));
        List<JsonObject> out = new ArrayList<>();
        String q = req.p("q").toLowerCase().trim();
        for (JsonObject o : rows) {
            boolean ok = true;
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                if (CONTROL.contains(k) || skip.contains(k) || v.isEmpty() || !o.has(k)) continue;
                if (!matches(o.get(k), v)) {
                    ok = false;
                    break;
                }
            }
            if (ok && !q.isEmpty()) {
                String text = (str(o, "name") + " " + str(o, "description") + " " + str(o, "brand") + " " + str(o, "keywords") + " " + str(o, "upc")
                        + " " + str(o, "address_1") + " " + str(o, "city") + " " + str(o, "postal_code")).toLowerCase();
                for (String word : q.split("\\s+")) if (!text.contains(word)) ok = false;
            }
            if (ok) out.add(o);
        }
        sort(out, req);
        int total = out.size();
        int from = Math.max(0, parse(req.p("skip"), 0));
        int limit = "true".equals(req.p("no_limit")) || "1".equals(req.p("no_limit")) ? Integer.MAX_VALUE : parse(req.p("limit"), 100);
        if (limit < 0) limit = Integer.MAX_VALUE;
        JsonArray items = new JsonArray();
        for (int i = from; i < out.size() && items.size() < limit; i++) items.add(out.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("total", total);
        page.addProperty("limit", req.p("limit").isEmpty() ? total : parse(req.p("limit"), total));
        page.addProperty("skip", from);
        page.add("items", items);
        return page;
    }

    static boolean matches(JsonElement field, String value) {
        Set<String> wanted = new HashSet<>(Arrays.asList(value.split(",")));
        if (field.isJsonArray()) {
            for (JsonElement e : field.getAsJsonArray()) if (e.isJsonPrimitive() && wanted.contains(e.getAsString())) return true;
            return false;
        }
        if (field.isJsonNull()) return wanted.contains("") || wanted.contains("null");
        if (!field.isJsonPrimitive()) return true;
        String f = field.getAsString();
        if (field.getAsJsonPrimitive().isBoolean()) return wanted.contains(f) || (f.equals("true") && wanted.contains("1")) || (f.equals("false") && wanted.contains("0"));
        return wanted.contains(f);
    }

    private static void sort(List<JsonObject> out, StubServer.Req req) {
        String key = null;
        boolean desc = false;
        String sort = req.p("sort");
        if (!sort.isEmpty()) {
            key = sort.split(",")[0];
            desc = key.startsWith("-") || key.endsWith("!");
            key = key.replace("-", "").replace("!", "");
        }
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getKey().endsWith("_sort") && !e.getValue().isEmpty()) {
                key = e.getKey().substring(0, e.getKey().length() - 5);
                desc = e.getValue().startsWith("-") || e.getValue().equalsIgnoreCase("desc");
            }
        }
        if (key == null || key.isEmpty()) return;
        final String k = key;
        Comparator<JsonObject> c = (a, b) -> {
            // a product on sale is sorted by the price the shopper pays, its sale price
            String x = str(a, k.equals("price") && !str(a, "sale_price").isEmpty() ? "sale_price" : k);
            String y = str(b, k.equals("price") && !str(b, "sale_price").isEmpty() ? "sale_price" : k);
            try {
                // prices come as "$x.xx": their amounts are compared
                return Double.compare(Double.parseDouble(x.replace("$", "")), Double.parseDouble(y.replace("$", "")));
            } catch (NumberFormatException e) {
                return x.compareToIgnoreCase(y);
            }
        };
        out.sort(desc ? c.reversed() : c);
    }

    static String str(JsonObject o, String key) {
        String v = s(o, key);
        return v == null ? "" : v;
    }

    static int parse(String v, int def) {
        try {
            return (int) Double.parseDouble(v);
        } catch (Exception e) {
            return def;
        }
    }
}
