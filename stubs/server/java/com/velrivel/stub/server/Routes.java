package com.velrivel.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivel.stub.server.StubServer.ApiError;
import com.velrivel.stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.velrivel.stub.server.Store.copy;
import static com.velrivel.stub.server.Store.d;
import static com.velrivel.stub.server.Store.money;
import static com.velrivel.stub.server.Store.obj;
import static com.velrivel.stub.server.Store.page;
import static com.velrivel.stub.server.Store.s;
import static com.velrivel.stub.server.Store.str;
import static com.velrivel.stub.server.Store.t;

/**
 * Routes of the store server stand-in: one entry per api.VelrivelApi endpoint (method + path
 * relative to /api/N/), answering from the seed tables and what the app posted.
 */
class Routes {

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{([a-z_]+)\\}").matcher(path);
            StringBuffer sb = new StringBuffer("^/");
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            this.pattern = Pattern.compile(sb.append("$").toString());
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    private static void on(String method, String path, Handler h) {
        ROUTES.add(new Route(method, path, h));
    }

    /** A reference table answered with the generic filters and paging. */
    private static void list(String path, final String table) {
        on("GET", path, r -> page(t(table), r));
    }

    static Object dispatch(Req r) {
        boolean known = false;
        // literal paths win over patterns (users/forgot_password before users/{id})
        for (int vars = 0; vars < 3; vars++) for (Route route : ROUTES) {
            if (route.names.size() != vars) continue;
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            known = true;
            if (!route.method.equals(r.method)) continue;
            for (int i = 0; i < route.names.size(); i++) r.vars.put(route.names.get(i), m.group(i + 1));
            synchronized (Store.class) {
                return route.handler.handle(r);
            }
        }
        throw new ApiError(known ? 405 : 404, "not_found", "No such endpoint: " + r.method + " " + r.path);
    }

    /** WordPress routes (base = configuration wordpress.url + /wp-json/velrivel/v1/). */
    static Object wordpress(Req r) {
        String key = r.path.replaceAll("^/|/$", "");
        if (Store.wordpress.has(key)) return Store.wordpress.get(key);
        throw new ApiError(404, "rest_no_route", "No route was found matching the URL and request method.");
    }

    /** A page the configuration's mobileUrls link to (terms, privacy, billing, ...): plain HTML titled by the link's label. */
    static Object linkedPage(String path) {
        for (JsonElement e : Store.configuration.getAsJsonArray("mobileUrls")) {
            String label = str(e.getAsJsonObject(), "label"), site = str(Store.configuration, "name");
            if (str(e.getAsJsonObject(), "url").endsWith(path))
                return StubServer.Raw.html("<html><head><title>" + label + "</title></head><body><h1>" + label + "</h1><p>The " + label + " of " + site + ".</p></body></html>");
        }
        throw new ApiError(404, "not_found", "No such path: " + path);
    }

    // ---- sessions and users ----

    static JsonObject session(Req r) {
        String token = r.token();
        if (token.isEmpty()) return null;
        List<JsonObject> found = Store.where("sessions", "token", token);
        return found.isEmpty() ? null : found.get(0);
    }

    static JsonObject user(Req r) {
        JsonObject session = session(r);
        return session == null ? null : Store.find("users", s(session, "user_id"));
    }

    static JsonObject needUser(Req r) {
        JsonObject u = user(r);
        if (u == null) throw new ApiError(401, "sign_in_required", "Please sign in to continue.");
        return u;
    }

    /** Who owns what the app posts: the signed-in user, else the guest session, else the bare token. */
    static String owner(Req r) {
        JsonObject u = user(r);
        if (u != null) return "u" + s(u, "id");
        JsonObject session = session(r);
        return session != null ? "s" + s(session, "id") : "t" + r.token();
    }

    static List<JsonObject> mine(String table, Req r) {
        return Store.where(table, "owner", owner(r));
    }

    /** A session without a store of its own starts at the app's first store, as a store server's default. */
    static JsonObject newSession(String token, String storeId) {
        return Store.insert("sessions", obj("token", token == null || token.isEmpty() ? UUID.randomUUID().toString() : token,
                "store_id", storeId != null ? storeId : s(t("stores").get(0), "id"), "user_id", null, "is_guest", true, "expires_at", "2099-12-31 00:00:00"));
    }

    static JsonObject me(JsonObject u, Req r) {
        JsonObject me = copy(u);
        me.remove("password");
        me.remove("reset_code");
        JsonObject session = session(r);
        if (session != null) me.addProperty("token", s(session, "token"));
        String owner = "u" + s(u, "id");
        int placed = 0, closed = 0, cancelled = 0;
        String last = null;
        for (JsonObject o : Store.where("orders", "owner", owner)) {
            String st = str(o, "status_id");
            if (st.equals("6")) continue;
            if (st.equals("3")) cancelled++;
            else if (st.equals("5")) closed++;
            else placed++;
            last = s(o, "created_at");
        }
        me.addProperty("order_count", placed + closed + cancelled);
        me.addProperty("placed_order_count", placed);
        me.addProperty("closed_order_count", closed);
        me.addProperty("cancelled_order_count", cancelled);
        me.addProperty("last_order_date", last);
        me.addProperty("favorite_count", Store.where("favorites", "owner", owner).size());
        me.addProperty("payment_method_count", Store.where("payment_methods", "owner", owner).size());
        List<JsonObject> cards = Store.where("store_cards", "owner", owner);
        me.addProperty("store_card_number", cards.isEmpty() ? null : s(cards.get(0), "card_number"));
        List<JsonObject> addresses = Store.where("addresses", "owner", owner);
        if (!me.has("primary_address_id") || me.get("primary_address_id").isJsonNull())
            me.addProperty("primary_address_id", addresses.isEmpty() ? null : s(addresses.get(0), "id"));
        // every user has a list in use (the screens send its id as shopping_list_id)
        if (!me.has("last_used_shopping_list_id") || me.get("last_used_shopping_list_id").isJsonNull())
            me.addProperty("last_used_shopping_list_id", s(activeList(r), "id"));
        return me;
    }

    /** custom_attributes[x]=v fields go into the user's custom_attributes object. */
    static void attributes(JsonObject u, Req r) {
        JsonObject attrs = u.has("custom_attributes") && u.get("custom_attributes").isJsonObject() ? u.getAsJsonObject("custom_attributes") : new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().startsWith("custom_attributes[")) continue;
            attrs.addProperty(e.getKey().substring(18, e.getKey().length() - 1), e.getValue());
            u.remove(e.getKey());
        }
        u.add("custom_attributes", attrs);
    }

    static JsonObject signUp(Req r) {
        String email = r.p("email").trim().toLowerCase();
        if (email.isEmpty() || !email.contains("@")) throw new ApiError(422, "invalid_email", "Please enter a valid email address.");
        if (r.p("password").length() < 6) throw new ApiError(422, "invalid_password", "The password must be at least 6 characters.");
        if (!Store.where("users", "email", email).isEmpty()) throw new ApiError(422, "email_taken", "An account with this email already exists.");
        JsonObject u = Store.merge(new JsonObject(), r);
        attributes(u, r);
        u.addProperty("email", email);
        u.addProperty("display_name", (r.p("first_name") + " " + r.p("last_name")).trim());
        u.addProperty("status_id", "1");
        u.addProperty("referral_code", "REF" + Store.nextId());
        if (!u.has("selected_store_id")) u.addProperty("selected_store_id", r.p("store_id").isEmpty() ? "2775" : r.p("store_id"));
        Store.insert("users", u);
        JsonObject session = session(r);
        if (session != null) session.addProperty("user_id", s(u, "id"));
        JsonObject out = me(u, r);
        if (session == null) out.addProperty("token", s(newSessionFor(u), "token"));
        return out;
    }

    static JsonObject newSessionFor(JsonObject u) {
        JsonObject session = newSession(null, s(u, "selected_store_id"));
        session.addProperty("user_id", s(u, "id"));
        session.addProperty("is_guest", false);
        return session;
    }

    static JsonObject updateUser(JsonObject u, Req r) {
        if (!r.p("by_referral_code").isEmpty()) referralCodeRule(r.p("by_referral_code"));
        Store.merge(u, r);
        // the store the user selects is the session's own store from now on
        if (!r.p("selected_store_id").isEmpty() && session(r) != null) session(r).addProperty("store_id", r.p("selected_store_id"));
        attributes(u, r);
        if (!r.p("email").isEmpty() && !r.p("email").contains("@")) throw new ApiError(422, "invalid_email", "Please enter a valid email address.");
        if (!r.p("email").isEmpty()) u.addProperty("email", r.p("email").trim().toLowerCase());
        if (!r.p("first_name").isEmpty() || !r.p("last_name").isEmpty())
            u.addProperty("display_name", (str(u, "first_name") + " " + str(u, "last_name")).trim());
        return me(u, r);
    }

    /** A referral code must be some user's own code. */
    static void referralCodeRule(String code) {
        if (Store.where("users", "referral_code", code).isEmpty()) throw new ApiError(422, "invalid_referral_code", "The referral code is not valid.");
    }

    static JsonObject ok() {
        return obj("success", true);
    }

    // ---- catalogue ----

    /** A product as the app reads it: favourite flag, clippable coupon and list quantity for the caller. */
    static JsonObject product(JsonObject p, Req r) {
        JsonObject o = copy(p);
        String id = s(p, "id");
        o.addProperty("is_favorite", isFavorite(r, id));
        for (JsonObject c : t("coupons")) {
            if (c.get("product_ids").toString().contains("\"" + id + "\"")) {
                o.add("clippable_offer", coupon(c, r));
                o.addProperty("has_featured_offer", true);
                break;
            }
        }
        return o;
    }

    static boolean isFavorite(Req r, String productId) {
        for (JsonObject f : mine("favorites", r)) if (productId.equals(s(f, "product_id"))) return true;
        return false;
    }

    static JsonObject products(List<JsonObject> rows, Req r) {
        List<JsonObject> in = new ArrayList<>();
        String dept = r.p("department_id").isEmpty() ? r.p("department_id_cascade") : r.p("department_id");
        for (JsonObject p : rows) {
            if (!dept.isEmpty() && !Store.matches(p.get("department_id"), dept)) continue;
            if (!r.p("id").isEmpty() && !Store.matches(p.get("id"), r.p("id"))) continue;
            if (!r.p("ids").isEmpty() && !Store.matches(p.get("id"), r.p("ids"))) continue;
            if (!r.p("tag").isEmpty() && !Store.matches(p.get("tags"), r.p("tag"))) continue;
            if (r.p("is_favorite").equals("true") && !isFavorite(r, s(p, "id"))) continue;
            if (!r.p("is_on_sale").isEmpty() && !Store.matches(p.get("is_on_sale"), r.p("is_on_sale"))) continue;
            if (r.p("on_sale").equals("true") && !Store.matches(p.get("is_on_sale"), "true")) continue;
            if (!r.p("shelf_tag_ids").isEmpty() && !Store.matches(p.get("tags"), r.p("shelf_tag_ids"))) continue;
            // a coupon's products: the ids the coupon names
            if (!r.p("coupon_id").isEmpty() && !Store.matches(Store.get("coupons", r.p("coupon_id")).get("product_ids"), s(p, "id"))) continue;
            in.add(p);
        }
        JsonObject page = page(in, r, "department_id", "department_id_cascade", "id", "ids", "store_id", "is_favorite", "tag", "is_on_sale");
        JsonArray items = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("items")) items.add(product(e.getAsJsonObject(), r));
        page.add("items", items);
        if (r.p("include_departments").equals("true") || r.p("include_departments").equals("1")) {
            // the tree has one root, the parent of the top-level departments, as the showcase reads it
            JsonArray deps = departmentsOf(in);
            for (JsonElement e : deps) if (e.getAsJsonObject().get("parent_id").isJsonNull()) e.getAsJsonObject().addProperty("parent_id", "0");
            if (deps.size() > 0) deps.add(obj("id", "0", "name", "All", "parent_id", null, "sequence", 0));
            page.add("departments", deps);
        }
        if (r.p("include_filters").equals("true")) page.add("shelf_tags", page(Store.where("tags", "type", "shelf_tag"), new Req()).get("items"));
        return page;
    }

    static JsonArray departmentsOf(List<JsonObject> products) {
        JsonArray out = new JsonArray();
        for (JsonObject dep : t("departments")) {
            int count = 0;
            for (JsonObject p : products) if (Store.matches(p.get("department_id"), s(dep, "id"))) count++;
            if (count == 0) continue;
            JsonObject d = copy(dep);
            d.addProperty("count", count);
            out.add(d);
        }
        return out;
    }

    /** Each word of q replaced by the nearest word of a product name (at most two edits, one for short words); null when a word has none. */
    static String didYouMean(String q) {
        List<String> fixed = new ArrayList<>();
        for (String word : q.trim().split("\\s+")) {
            String best = null;
            for (JsonObject p : t("products")) {
                for (String w : str(p, "name").toLowerCase().split("[^a-z]+")) {
                    if (edits(word, w) <= (word.length() > 3 ? 2 : 1) && (best == null || edits(word, w) < edits(word, best))) best = w;
                }
            }
            if (best == null) return null;
            fixed.add(best);
        }
        return String.join(" ", fixed);
    }

    /** Levenshtein distance: the fewest single-letter insertions, deletions and changes from a to b. */
    static int edits(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    static JsonObject coupon(JsonObject c, Req r) {
        JsonObject o = copy(c);
        boolean clipped = false;
        for (JsonObject clip : mine("clips", r)) if (s(c, "id").equals(s(clip, "coupon_id"))) clipped = true;
        o.addProperty("is_clipped", String.valueOf(clipped));
        int count = 0;
        for (JsonObject clip : t("clips")) if (s(c, "id").equals(s(clip, "coupon_id"))) count++;
        o.addProperty("clipped_count", count);
        return o;
    }

    static int points(Req r) {
        JsonObject u = user(r);
        return u == null ? 0 : Store.parse(str(u, "points_balance"), 0);
    }

    // ---- shopping lists ----

    static JsonObject activeList(Req r) {
        List<JsonObject> lists = mine("shopping_lists", r);
        for (JsonObject l : lists) if ("true".equals(s(l, "is_active"))) return l;
        if (!lists.isEmpty()) return lists.get(0);
        return Store.insert("shopping_lists", obj("owner", owner(r), "name", "My List", "note", "", "is_active", true, "store_id", storeId(r)));
    }

    /** The store a request is about: its store_id, else the caller's own store. */
    static String storeId(Req r) {
        return r.p("store_id").isEmpty() ? ownStoreId(r) : r.p("store_id");
    }

    /** The caller's own store: the session's, else the user's selected store, else 2775. */
    static String ownStoreId(Req r) {
        JsonObject session = session(r), u = user(r);
        if (session != null && s(session, "store_id") != null) return s(session, "store_id");
        return u != null && s(u, "selected_store_id") != null ? s(u, "selected_store_id") : "2775";
    }

    /** A store as the caller sees it: current when it is the caller's own store. */
    static JsonObject store(JsonObject st, Req r) {
        JsonObject c = copy(st);
        c.addProperty("current", s(st, "id").equals(ownStoreId(r)));
        return c;
    }

    static JsonObject ownList(Req r, String id) {
        JsonObject l = Store.get("shopping_lists", id);
        if (!owner(r).equals(s(l, "owner"))) throw new ApiError(404, "not_found", "The list was not found.");
        return l;
    }

    static double unitPrice(JsonObject p) {
        String sale = s(p, "sale_price_md");
        return sale != null && !sale.isEmpty() ? d(p, "sale_price_md") : d(p, "base_price");
    }

    static JsonObject listItem(JsonObject it, Req r) {
        JsonObject o = copy(it);
        o.remove("owner");
        JsonObject p = Store.find("products", s(it, "product_id"));
        double qty = d(it, "quantity");
        if (p != null) {
            o.add("product", product(p, r));
            o.addProperty("base_price", d(p, "base_price"));
            o.addProperty("price", s(p, "price"));
            o.addProperty("sale_price", s(p, "sale_price"));
            o.addProperty("sale_price_md", s(p, "sale_price_md"));
            if (p.has("nutritions")) o.add("nutritions", p.get("nutritions"));
            o.addProperty("item_total", money(qty * unitPrice(p)));
            o.addProperty("item_total_display", money(qty * unitPrice(p)));
            o.addProperty("not_available", false);
        }
        o.addProperty("quantity", qty);
        return o;
    }

    static JsonObject list(JsonObject l, Req r) {
        JsonObject o = copy(l);
        o.remove("owner");
        List<JsonObject> items = Store.where("shopping_list_items", "shopping_list_id", s(l, "id"));
        double total = 0, qty = 0, crossedQty = 0;
        int crossed = 0;
        for (JsonObject it : items) {
            JsonObject p = Store.find("products", s(it, "product_id"));
            double q = d(it, "quantity");
            qty += q;
            if (p != null) total += q * unitPrice(p);
            if ("true".equals(s(it, "is_crossed"))) {
                crossed++;
                crossedQty += q;
            }
        }
        o.addProperty("is_empty", items.isEmpty());
        o.addProperty("unique_item_count", items.size());
        o.addProperty("total_item_quantity", qty);
        o.addProperty("quantity_total", qty);
        o.addProperty("item_quantity_total", qty);
        o.addProperty("unique_crossed_item_count", crossed);
        o.addProperty("total_crossed_item_quantity", crossedQty);
        o.addProperty("unique_uncrossed_item_count", items.size() - crossed);
        o.addProperty("total_uncrossed_item_quantity", qty - crossedQty);
        o.addProperty("unique_checkout_item_count", items.size());
        o.addProperty("total_checkout_item_quantity", qty);
        o.addProperty("item_total", money(total));
        o.addProperty("item_total_display", money(total));
        o.addProperty("order_total", money(total));
        o.addProperty("order_total_before_promotion", Math.round(total * 100) / 100.0);
        o.addProperty("estimated_tax", money(0));
        o.addProperty("service_fee", money(0));
        o.addProperty("amount_due", money(total));
        o.addProperty("amount_due_numeric", Math.round(total * 100) / 100.0);
        o.add("fees", new JsonArray());
        o.add("discounts", new JsonArray());
        o.add("warnings", new JsonArray());
        if (!o.has("updated_at")) o.addProperty("updated_at", s(l, "created_at"));
        return o;
    }

    /** Chosen varieties come as varieties[key]=value fields or a JSON object string. */
    static JsonObject varieties(Req r) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("varieties[")) v.addProperty(e.getKey().substring(10, e.getKey().length() - 1), e.getValue());
        }
        // The product screen sends each chosen variety as a plain field named by its identifier.
        JsonObject prod = Store.find("products", r.p("product_id"));
        if (prod != null && prod.has("varieties")) for (JsonElement pv : prod.getAsJsonArray("varieties")) {
            String id = s(pv.getAsJsonObject(), "identifier");
            if (!r.p(id).isEmpty()) v.addProperty(id, r.p(id));
        }
        if (r.p("varieties").startsWith("{")) v = new JsonParser().parse(r.p("varieties")).getAsJsonObject();
        if (r.body != null && r.body.isJsonObject() && r.body.getAsJsonObject().has("varieties") && r.body.getAsJsonObject().get("varieties").isJsonObject())
            v = r.body.getAsJsonObject().getAsJsonObject("varieties");
        return v;
    }

    static void applyItem(JsonObject it, Req r) {
        for (String k : new String[]{"quantity", "note", "is_crossed", "substitution_type_id", "sequence"}) {
            if (r.params.containsKey(k)) it.addProperty(k, r.p(k));
        }
        if (r.params.containsKey("note_clear")) it.addProperty("note", "");
        JsonObject v = varieties(r);
        if (v.size() > 0) it.add("varieties", v);
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- orders ----

    static JsonObject ownOrder(Req r, String id) {
        JsonObject o = Store.get("orders", id);
        if (!owner(r).equals(s(o, "owner"))) throw new ApiError(404, "not_found", "The order was not found.");
        return o;
    }

    static JsonObject order(JsonObject ord, Req r) {
        JsonObject o = copy(ord);
        o.remove("owner");
        JsonObject status = Store.find("order_statuses", s(ord, "status_id"));
        o.addProperty("status_name", str(status, "name"));
        o.addProperty("status", str(status, "identifier"));
        JsonObject store = Store.find("stores", s(ord, "store_id"));
        o.addProperty("store_name", str(store, "name"));
        JsonObject ft = Store.find("fulfillment_types", s(ord, "fulfillment_type_id"));
        o.addProperty("fulfillment_type_name", str(ft, "name"));
        o.addProperty("fulfillment_type_label", str(ft, "name"));
        o.addProperty("fulfillment_type_identifier", str(ft, "identifier"));
        o.addProperty("fulfillment", str(ft, "identifier"));
        JsonObject slot = Store.find("store_slots", s(ord, "fulfillment_slot_id"));
        o.add("order_slot", slot == null ? null : slot);
        // a draft order's items follow its list until it is placed
        if (str(ord, "status_id").equals("6")) takeList(ord);
        double total = 0;
        int count = 0;
        JsonArray items = new JsonArray();
        for (JsonObject it : Store.where("order_items", "order_id", s(ord, "id"))) {
            JsonObject p = Store.find("products", s(it, "product_id"));
            total += p == null ? 0 : d(it, "quantity") * unitPrice(p);
            count += (int) Math.ceil(d(it, "quantity"));
            items.add(orderItem(it, r));
        }
        if (r.p("include_items").equals("true")) o.add("items", items);
        double discount = d(ord, "discount");
        o.addProperty("item_total", money(total));
        o.addProperty("estimated_total", money(total - discount));
        o.addProperty("estimated_tax", money(0));
        // authorized: a card charge holds the total, or the shopper pays it in store
        boolean inPlace = "authorized".equals(s(ord, "payment_status"));
        o.addProperty("amount_due", money(inPlace ? 0 : total - discount));
        o.addProperty("authorized_amount", money(inPlace ? total - discount : 0));
        o.add("authorized_payment", obj("display_amount", money(inPlace ? total - discount : 0)));
        // the card's authorization, for the amount charged, until the shopper cancels it
        o.remove("authorization");
        JsonArray authorized = new JsonArray();
        if (inPlace && ord.has("authorization")) {
            JsonObject a = copy(ord.getAsJsonObject("authorization"));
            a.addProperty("amount", money(total - discount));
            authorized.add(a);
        }
        o.add("authorized_payments", authorized);
        o.addProperty("total_no_of_items", count);
        o.add("fees", new JsonArray());
        JsonArray discounts = new JsonArray();
        if (discount > 0) discounts.add(obj("label", "Promotion " + s(ord, "promotion_code"), "discount", money(discount)));
        o.add("discounts", discounts);
        String st = str(ord, "status_id");
        o.addProperty("is_closed", st.equals("3") || st.equals("5"));
        o.addProperty("is_editable", st.equals("1") || st.equals("6"));
        o.addProperty("is_payment_needed", !inPlace && !st.equals("3"));
        return o;
    }

    static JsonObject orderItem(JsonObject it, Req r) {
        JsonObject o = copy(it);
        JsonObject p = Store.find("products", s(it, "product_id"));
        if (p != null) {
            o.add("product", product(p, r));
            o.addProperty("price", s(p, "price"));
            o.addProperty("sale_price", s(p, "sale_price"));
            o.addProperty("item_total", money(d(it, "quantity") * unitPrice(p)));
        }
        o.addProperty("quantity", d(it, "quantity"));
        return o;
    }

    static JsonObject placeOrder(Req r) {
        JsonObject list = r.p("shopping_list_id").isEmpty() ? activeList(r) : ownList(r, r.p("shopping_list_id"));
        List<JsonObject> items = Store.where("shopping_list_items", "shopping_list_id", s(list, "id"));
        if (items.isEmpty()) throw new ApiError(422, "empty_list", "Your cart is empty.");
        JsonObject ord = Store.merge(obj("owner", owner(r), "status_id", "6", "payment_status", "uncharged", "store_id", s(list, "store_id") != null ? s(list, "store_id") : storeId(r),
                "fulfillment_type_id", "1", "note", ""), r);
        ord.addProperty("shopping_list_id", s(list, "id"));
        JsonObject u = user(r);
        if (u != null) {
            if (!ord.has("fulfillment_email")) ord.addProperty("fulfillment_email", s(u, "email"));
            if (!ord.has("fulfillment_name")) ord.addProperty("fulfillment_name", s(u, "display_name"));
            if (!ord.has("fulfillment_phone")) ord.addProperty("fulfillment_phone", s(u, "phone"));
        }
        Store.insert("orders", ord);
        takeList(ord);
        return order(ord, r);
    }

    /** The order's items become a copy of its list's items. */
    static void takeList(JsonObject ord) {
        t("order_items").removeAll(Store.where("order_items", "order_id", s(ord, "id")));
        for (JsonObject it : Store.where("shopping_list_items", "shopping_list_id", s(ord, "shopping_list_id"))) {
            JsonObject oi = copy(it);
            oi.remove("id");
            oi.remove("shopping_list_id");
            oi.addProperty("order_id", s(ord, "id"));
            Store.insert("order_items", oi);
        }
    }

    static JsonObject paymentOrder(JsonObject ord, String paymentId, String status) {
        return obj("id", paymentId, "order_id", s(ord, "id"), "payment_type_id", paymentId, "status", status,
                "amount", s(ord, "amount_due"), "display_amount", s(ord, "amount_due"));
    }

    // ---- rewards ----

    static JsonObject rewards(Req r) {
        JsonObject u = needUser(r);
        JsonArray items = new JsonArray();
        double balance = d(u, "points_balance");
        for (JsonObject rw : t("rewards")) {
            JsonObject o = copy(rw);
            int qty = 0;
            for (JsonObject sel : mine("reward_selections", r)) if (s(rw, "id").equals(s(sel, "reward_id"))) qty = Store.parse(s(sel, "quantity"), 0);
            o.addProperty("quantity", qty);
            o.addProperty("is_selected", qty > 0);
            o.addProperty("balance", String.format("%.0f pts", balance));
            o.addProperty("balance_raw", balance);
            items.add(o);
        }
        JsonObject out = obj("total", items.size(), "user_points_balance", balance, "user_level", balance >= 1000 ? 2 : 1);
        out.add("items", items);
        out.add("types", page(t("reward_types"), new Req()).get("items"));
        out.add("levels", page(t("reward_levels"), new Req()).get("items"));
        // the points account: points expiring per month, fuel savings of 10 cents per 100 points, and its activity
        Map<String, Integer> expiring = new LinkedHashMap<>();
        for (JsonObject a : mine("reward_activity", r)) expiring.merge(s(a, "expires"), Store.parse(s(a, "points"), 0), Integer::sum);
        JsonArray points = new JsonArray();
        for (Map.Entry<String, Integer> e : expiring.entrySet())
            points.add(obj("month_long", java.time.Month.of(Store.parse(e.getKey().substring(0, 2), 1)).getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US),
                    "month_expiry_date", e.getKey(), "ending_balance", String.valueOf(e.getValue())));
        JsonArray balances = new JsonArray();
        balances.add(obj("name", "Points", "balance", String.format("%.0f", balance), "balance_raw", balance,
                "fuel_discount", String.format(java.util.Locale.US, "%.2f", balance / 1000), "points_balance", points));
        out.add("balances", balances);
        out.add("rewards_history", items(mine("reward_activity", r)));
        return out;
    }

    static JsonObject storeCard(JsonObject c) {
        JsonObject o = copy(c);
        o.remove("owner");
        o.remove("pin");
        o.addProperty("card_number_barcode", s(c, "card_number"));
        o.addProperty("card_number_qr_code", s(c, "card_number"));
        // the card carries its owner's points
        JsonObject u = Store.find("users", str(c, "owner").substring(1));
        JsonArray balance = new JsonArray();
        balance.add(obj("name", "Points", "balance", String.format("%.0f", d(u, "points_balance"))));
        o.add("balance", balance);
        return o;
    }

    /** The store's cards carry 8 to 19 digits; any other number is refused. */
    static void cardNumberRule(Req r) {
        if (!r.p("card_number").isEmpty() && !r.p("card_number").matches("\\d{8,19}"))
            throw new ApiError(422, "invalid_card_number", "This card number is not valid.");
    }

    static JsonObject storeCards(Req r) {
        JsonArray items = new JsonArray();
        for (JsonObject c : mine("store_cards", r)) items.add(storeCard(c));
        JsonObject out = obj("total", items.size());
        out.add("items", items);
        return out;
    }

    static JsonObject items(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject c = copy(o);
            c.remove("owner");
            a.add(c);
        }
        JsonObject out = obj("total", a.size());
        out.add("items", a);
        return out;
    }

    static double distance(JsonObject store, Req r) {
        double la = dbl(r.p("latitude")), lo = dbl(r.p("longitude"));
        double dla = Math.toRadians(d(store, "latitude") - la), dlo = Math.toRadians(d(store, "longitude") - lo);
        double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(d(store, "latitude"))) * Math.pow(Math.sin(dlo / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static {
        // sessions
        on("POST", "sessions", r -> newSession(null, r.p("store_id").isEmpty() ? null : r.p("store_id")));
        on("GET", "sessions", r -> newSession(null, null));
        on("GET", "sessions/{token}", r -> {
            List<JsonObject> found = Store.where("sessions", "token", r.var("token"));
            return found.isEmpty() ? newSession(r.var("token").equals("null") ? null : r.var("token"), null) : found.get(0);
        });
        on("DELETE", "sessions/{id}", r -> {
            JsonObject s = Store.find("sessions", r.var("id"));
            if (s == null && !Store.where("sessions", "token", r.var("id")).isEmpty()) s = Store.where("sessions", "token", r.var("id")).get(0);
            if (s == null) throw new ApiError(404, "not_found", "The session was not found.");
            t("sessions").remove(s);
            return s;
        });

        // stores and reference data
        on("GET", "configuration", r -> Store.configuration);
        list("sub_apps", "sub_apps");
        on("GET", "stores", r -> {
            List<JsonObject> rows = new ArrayList<>();
            boolean near = !r.p("latitude").isEmpty() && !r.p("longitude").isEmpty();
            double within = dbl(r.p("distance"));
            // an address search (delivery, drop ship) only finds stores within the delivery radius
            if (near && within <= 0 && (!r.p("address").isEmpty() || r.p("has_delivery").equals("true") || r.p("has_drop_ship").equals("true"))) within = 30;
            for (JsonObject st : t("stores")) {
                if (!r.p("fulfillment_type_id").isEmpty() && !Store.matches(st.get("fulfillment_type_ids"), r.p("fulfillment_type_id"))) continue;
                JsonObject c = store(st, r);
                if (near) c.addProperty("distance", Math.round(distance(st, r) * 10) / 10.0);
                if (near && within > 0 && d(c, "distance") > within) continue;
                rows.add(c);
            }
            if (near && r.p("sort").isEmpty()) rows.sort((a, b) -> Double.compare(d(a, "distance"), d(b, "distance")));
            return page(rows, r, "address", "fulfillment_type_id");
        });
        on("GET", "stores/{id}", r -> store(Store.get("stores", r.var("id")), r));
        list("store_slots", "store_slots");
        list("subscription_lists", "subscription_lists");
        on("GET", "service_provider_configurations", r -> {
            // a store's own configuration of a service type stands in for the app-wide one (store_id null)
            List<JsonObject> own = Store.where("service_provider_configurations", "store_id", r.p("store_id")), rows = new ArrayList<>(own);
            for (JsonObject c : t("service_provider_configurations"))
                if (s(c, "store_id") == null && own.stream().noneMatch(o -> str(o, "service_type").equals(str(c, "service_type")))) rows.add(c);
            return page(rows, r, "store_id");
        });
        list("price_models", "price_models");
        list("sale_configuration_types", "sale_configuration_types");
        on("GET", "fulfillment_types", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : t("fulfillment_types"))
                if (r.p("store_id").isEmpty() || Store.matches(f.get("store_ids"), r.p("store_id"))) rows.add(f);
            return page(rows, r, "store_id");
        });
        list("substitution_types", "substitution_types");
        list("locations", "locations");
        list("bagging_types", "bagging_types");
        list("payment_types", "payment_types");
        list("delivery_areas", "delivery_areas");
        list("delivery_area_types", "delivery_area_types");
        list("countries", "countries");
        list("regions", "regions");
        on("GET", "tags", r -> page(t("tags"), r, "store_id"));
        on("GET", "departments", r -> {
            JsonObject page = page(t("departments"), r, "store_id");
            for (JsonElement e : page.getAsJsonArray("items")) {
                int count = 0;
                for (JsonObject p : t("products")) if (Store.matches(p.get("department_id"), s(e.getAsJsonObject(), "id"))) count++;
                e.getAsJsonObject().addProperty("count", count);
            }
            return page;
        });
        list("user_titles", "user_titles");
        list("user_subscription_statuses", "user_subscription_statuses");
        list("order_statuses", "order_statuses");

        // circulars and offers
        list("circulars", "circulars");
        list("circular_pages", "circular_pages");
        on("GET", "offers", r -> {
            // with department_id_cascade a department also holds the offers of its sub-departments
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : t("offers")) {
                JsonObject od = Store.find("departments", s(o, "department_id"));
                if (r.p("department_id").isEmpty() || r.p("department_id").equals(s(o, "department_id"))
                        || (r.p("department_id_cascade").equals("true") && od != null && r.p("department_id").equals(s(od, "parent_id")))) rows.add(o);
            }
            JsonObject page = page(rows, r, "department_id");
            List<JsonObject> listed = new ArrayList<>();
            for (JsonObject it : Store.where("shopping_list_items", "shopping_list_id", s(activeList(r), "id"))) listed.add(it);
            for (JsonElement e : page.getAsJsonArray("items")) {
                JsonObject o = e.getAsJsonObject();
                double q = 0;
                for (JsonObject it : listed) if (o.get("product_ids").toString().contains("\"" + s(it, "product_id") + "\"")) q += d(it, "quantity");
                o.addProperty("is_in_the_list", q > 0);
                o.addProperty("quantity_in_the_list", q);
            }
            // the circular screens read the departments without asking for them
            if (!r.p("include_departments").equals("false")) {
                JsonArray deps = new JsonArray();
                for (JsonObject dep : t("departments")) {
                    // a department counts the offers of its sub-departments too
                    List<JsonObject> of = new ArrayList<>();
                    for (JsonObject o : t("offers")) {
                        JsonObject od = Store.find("departments", s(o, "department_id"));
                        if (!r.p("circular_id").isEmpty() && !r.p("circular_id").equals(s(o, "circular_id"))) continue;
                        if (s(dep, "id").equals(s(o, "department_id")) || (od != null && s(dep, "id").equals(s(od, "parent_id")))) of.add(o);
                    }
                    if (of.isEmpty()) continue;
                    JsonObject d = copy(dep);
                    d.addProperty("count", of.size());
                    // one root, as for the products' departments
                    if (d.get("parent_id") == null || d.get("parent_id").isJsonNull()) d.addProperty("parent_id", "0");
                    deps.add(d);
                }
                if (deps.size() > 0) deps.add(obj("id", "0", "name", "All", "parent_id", null, "sequence", 0));
                page.add("departments", deps);
            }
            return page;
        });
        list("in_store_offers", "in_store_offers");
        on("GET", "coupons", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : t("coupons")) {
                JsonObject o = coupon(c, r);
                if (!r.p("product_id").isEmpty() && !Store.matches(o.get("product_ids"), r.p("product_id"))) continue;
                // on sale or a favourite when one of its products is, as the products route reads them
                boolean onSale = false, favorite = false;
                for (JsonElement id : c.getAsJsonArray("product_ids")) {
                    onSale |= "true".equals(s(Store.find("products", id.getAsString()), "is_on_sale"));
                    favorite |= isFavorite(r, id.getAsString());
                }
                if (r.p("on_sale").equals("true") && !onSale) continue;
                if (r.p("is_favorite").equals("true") && !favorite) continue;
                if (r.p("show_reward_coupons").equals("false") && "points".equals(s(o, "type"))) continue;
                rows.add(o);
            }
            JsonObject page = page(rows, r, "product_id", "store_id", "show_reward_coupons");
            page.addProperty("user_points_balance", points(r));
            if (r.p("include_departments").equals("true")) {
                // counted over every coupon the same filters match (q too), not just the page asked for
                Req every = new Req();
                every.params.putAll(r.params);
                every.params.put("no_limit", "true");
                every.params.remove("skip");
                JsonArray matching = page(rows, every, "product_id", "store_id", "show_reward_coupons").getAsJsonArray("items");
                JsonArray deps = new JsonArray();
                for (JsonObject dep : t("departments")) {
                    int n = 0;
                    for (JsonElement c : matching) if (s(dep, "id").equals(s(c.getAsJsonObject(), "department_id"))) n++;
                    if (n > 0) deps.add(obj("id", s(dep, "id"), "name", s(dep, "name"), "count", n, "path", s(dep, "path")));
                }
                page.add("departments", deps);
            }
            return page;
        });
        on("GET", "coupon", r -> coupon(Store.get("coupons", r.p("id").isEmpty() ? r.p("coupon_id") : r.p("id")), r));
        on("POST", "coupons/{id}/clip", r -> {
            JsonObject c = Store.get("coupons", r.var("id"));
            if (!"true".equals(s(coupon(c, r), "is_clipped"))) {
                if (Store.parse(s(c, "cost_raw"), 0) > 0) {
                    JsonObject u = needUser(r);
                    if (d(u, "points_balance") < d(c, "cost_raw")) throw new ApiError(422, "insufficient_points", "You don't have enough points for this offer.");
                    u.addProperty("points_balance", String.valueOf((int) (d(u, "points_balance") - d(c, "cost_raw"))));
                }
                Store.insert("clips", obj("owner", owner(r), "coupon_id", s(c, "id")));
            }
            return coupon(c, r);
        });
        on("DELETE", "coupons/{id}/clip", r -> {
            JsonObject c = Store.get("coupons", r.var("id"));
            for (JsonObject clip : mine("clips", r)) if (s(c, "id").equals(s(clip, "coupon_id"))) t("clips").remove(clip);
            return coupon(c, r);
        });

        // products and recipes
        on("GET", "products", r -> products(t("products"), r));
        on("GET", "products/{id}", r -> product(Store.get("products", r.var("id")), r));
        on("GET", "product_search_suggestions", r -> {
            String q = r.p("q").toLowerCase();
            JsonArray names = new JsonArray();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject p : t("products")) {
                if (!q.isEmpty() && str(p, "name").toLowerCase().contains(q)) {
                    names.add(s(p, "name"));
                    hits.add(p);
                }
            }
            // the app shows a panel for every key it gets, so a key with nothing to show is left out
            JsonObject out = new JsonObject();
            if (names.size() > 0) out.add("q", names);
            out.add("departments", departmentsOf(hits));
            String meant = names.size() > 0 || q.trim().isEmpty() ? null : didYouMean(q);
            if (meant != null) {
                out.add("did_you_mean", new JsonArray());
                out.getAsJsonArray("did_you_mean").add(meant);
            }
            return out;
        });
        on("GET", "product_ads", r -> {
            // a department's page gets the ads of products in it or in its sub-departments (by their lineage)
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ad : t("product_ads")) {
                JsonObject p = Store.find("products", s(ad, "product_id"));
                boolean in = r.p("department_id").isEmpty();
                if (p != null) for (JsonElement id : p.getAsJsonArray("department_id")) {
                    JsonObject dep = Store.find("departments", id.getAsString());
                    if (dep != null && Store.matches(dep.get("lineage"), r.p("department_id"))) in = true;
                }
                if (in) rows.add(ad);
            }
            return page(rows, r, "department_id");
        });
        on("GET", "banner_ads", r -> {
            JsonArray items = new JsonArray();
            items.add(obj("id", "b1", "image_url", StubServer.baseUrl() + "/images/banner1-large.png", "track_url", "", "interaction_track_url", "",
                    "config", obj("product_ids", new String[]{"1002", "1003", "1005"})));
            JsonObject out = obj("total", 1);
            out.add("items", items);
            return out;
        });
        list("recipe_categories", "recipe_categories");
        list("recipe_filters", "recipe_filters");
        on("GET", "recipes", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rc : t("recipes")) {
                if (!r.p("category_ids").isEmpty() && !Store.matches(rc.get("category_ids"), r.p("category_ids"))) continue;
                if (!r.p("id").isEmpty() && !Store.matches(rc.get("id"), r.p("id"))) continue;
                JsonObject o = copy(rc);
                boolean fav = false;
                for (JsonObject f : mine("recipe_favorites", r)) if (s(rc, "id").equals(s(f, "recipe_id"))) fav = true;
                if (r.p("is_favorite").equals("true") && !fav) continue;
                o.addProperty("is_favorite", fav);
                rows.add(o);
            }
            return page(rows, r, "category_ids", "id", "is_favorite", "store_id");
        });
        on("GET", "recipe_items", r -> {
            JsonObject rc = Store.get("recipes", r.p("recipe_id").isEmpty() ? r.p("id") : r.p("recipe_id"));
            JsonObject out = obj("total", rc.getAsJsonArray("ingredients").size());
            out.add("items", rc.get("ingredients"));
            return out;
        });

        // shopping lists
        on("GET", "shopping_lists", r -> {
            activeList(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : mine("shopping_lists", r)) rows.add(list(l, r));
            return page(rows, r, "store_id");
        });
        on("GET", "shopping_lists/{id}", r -> list(ownList(r, r.var("id")), r));
        on("POST", "shopping_lists", r -> {
            JsonObject l = Store.merge(obj("owner", owner(r), "name", "My List", "note", "", "is_active", false, "store_id", storeId(r)), r);
            return list(Store.insert("shopping_lists", l), r);
        });
        on("PUT", "shopping_lists/{id}", r -> {
            JsonObject l = ownList(r, r.var("id"));
            if ("true".equals(r.p("is_active"))) for (JsonObject other : mine("shopping_lists", r)) other.addProperty("is_active", false);
            Store.merge(l, r);
            if (r.params.containsKey("note_clear")) l.addProperty("note", "");
            l.addProperty("updated_at", Store.now());
            JsonArray items = new JsonArray();
            items.add(list(l, r));
            JsonObject out = obj("total", 1);
            out.add("items", items);
            return out;
        });
        on("POST", "orders/{id}/reorder", r -> {
            JsonObject ord = ownOrder(r, r.var("id"));
            JsonObject l = !r.p("shopping_list_id").isEmpty() ? ownList(r, r.p("shopping_list_id"))
                    : Store.insert("shopping_lists", obj("owner", owner(r), "name", "Reorder of " + s(ord, "id"), "note", "", "is_active", false, "store_id", storeId(r)));
            for (JsonObject oi : Store.where("order_items", "order_id", s(ord, "id"))) {
                JsonObject it = copy(oi);
                it.remove("id");
                it.remove("order_id");
                it.addProperty("shopping_list_id", s(l, "id"));
                Store.insert("shopping_list_items", it);
            }
            return list(l, r);
        });
        on("GET", "shopping_list_items", r -> {
            JsonObject l = r.p("shopping_list_id").isEmpty() ? activeList(r) : ownList(r, r.p("shopping_list_id"));
            JsonObject page = page(Store.where("shopping_list_items", "shopping_list_id", s(l, "id")), r, "store_id", "shopping_list_id");
            JsonArray items = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("items")) items.add(listItem(e.getAsJsonObject(), r));
            page.add("items", items);
            return page;
        });
        on("POST", "shopping_list_items", r -> {
            JsonObject l = r.p("shopping_list_id").isEmpty() ? activeList(r) : ownList(r, r.p("shopping_list_id"));
            Store.get("products", r.p("product_id"));
            JsonObject v = varieties(r);
            for (JsonObject it : Store.where("shopping_list_items", "shopping_list_id", s(l, "id"))) {
                JsonElement iv = it.has("varieties") ? it.get("varieties") : new JsonObject();
                if (r.p("product_id").equals(s(it, "product_id")) && iv.equals(v)) {
                    applyItem(it, r);
                    if (dbl(str(it, "quantity")) <= 0) t("shopping_list_items").remove(it);
                    return listItem(it, r);
                }
            }
            JsonObject it = obj("shopping_list_id", s(l, "id"), "product_id", r.p("product_id"), "quantity", "1", "note", "", "is_crossed", false,
                    "substitution_type_id", "1", "sequence", 0);
            applyItem(it, r);
            return listItem(Store.insert("shopping_list_items", it), r);
        });
        on("PUT", "shopping_list_items/{id}", r -> {
            JsonObject it = Store.get("shopping_list_items", r.var("id"));
            ownList(r, s(it, "shopping_list_id"));
            applyItem(it, r);
            if (r.params.containsKey("quantity") && dbl(r.p("quantity")) <= 0) t("shopping_list_items").remove(it);
            return listItem(it, r);
        });
        on("DELETE", "shopping_list_items/{id}", r -> {
            JsonObject it = Store.get("shopping_list_items", r.var("id"));
            ownList(r, s(it, "shopping_list_id"));
            t("shopping_list_items").remove(it);
            return listItem(it, r);
        });

        // orders
        on("GET", "orders", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : mine("orders", r)) {
                String st = str(o, "status_id");
                if (r.p("intent").equals("checkin") && (st.equals("3") || st.equals("5") || st.equals("6"))) continue;
                rows.add(order(o, r));
            }
            if (r.p("sort").isEmpty() && !r.params.containsKey("created_at_sort")) java.util.Collections.reverse(rows);
            return page(rows, r, "store_id");
        });
        on("GET", "orders/{id}", r -> order(ownOrder(r, r.var("id")), r));
        on("POST", "orders", Routes::placeOrder);
        on("PUT", "orders/{id}", r -> {
            JsonObject o = ownOrder(r, r.var("id"));
            if (r.p("status_id").equals("3") && "true".equals(s(order(o, r), "is_closed"))) throw new ApiError(422, "order_closed", "This order can no longer be cancelled.");
            boolean placing = r.p("status_id").equals("1") && str(o, "status_id").equals("6");
            Store.merge(o, r);
            if (r.params.containsKey("note_clear")) o.addProperty("note", "");
            // placing a draft order takes the items of the list it was made from, then empties the list
            if (placing) takeList(o);
            if (placing) t("shopping_list_items").removeAll(Store.where("shopping_list_items", "shopping_list_id", s(o, "shopping_list_id")));
            return order(o, r);
        });
        on("GET", "orders/{id}/checkin", r -> {
            List<JsonObject> c = Store.where("checkins", "order_id", ownOrder(r, r.var("id")).get("id").getAsString());
            return c.isEmpty() ? new JsonObject() : c.get(0);
        });
        on("POST", "orders/{id}/checkin", r -> {
            JsonObject o = ownOrder(r, r.var("id"));
            JsonObject c = Store.merge(obj("order_id", s(o, "id"), "is_checked_in", true, "checked_in_at", Store.now()), r);
            return Store.insert("checkins", c);
        });
        on("PUT", "orders/{id}/checkin", r -> {
            JsonObject o = ownOrder(r, r.var("id"));
            List<JsonObject> found = Store.where("checkins", "order_id", s(o, "id"));
            if (found.isEmpty()) found.add(Store.insert("checkins", obj("order_id", s(o, "id"), "is_checked_in", true, "checked_in_at", Store.now())));
            return Store.merge(found.get(0), r);
        });
        on("GET", "order_shipments/rates", r -> {
            JsonArray rates = new JsonArray();
            rates.add(obj("id", "ground", "name", "Ground (3-5 days)", "rate", "$5.99", "rate_raw", 5.99, "is_selected", true));
            rates.add(obj("id", "express", "name", "Express (1-2 days)", "rate", "$14.99", "rate_raw", 14.99, "is_selected", false));
            JsonObject out = obj("total", 2);
            out.add("items", rates);
            return out;
        });
        on("PUT", "order_shipments/rates", r -> obj("success", true, "rate_id", r.p("rate_id")));
        on("GET", "order_items", r -> {
            JsonObject o = ownOrder(r, r.p("order_id"));
            JsonObject page = page(Store.where("order_items", "order_id", s(o, "id")), r, "order_id", "store_id");
            JsonArray items = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("items")) items.add(orderItem(e.getAsJsonObject(), r));
            page.add("items", items);
            return page;
        });
        on("POST", "order_items", r -> {
            JsonObject o = ownOrder(r, r.p("order_id"));
            Store.get("products", r.p("product_id"));
            JsonObject it = obj("order_id", s(o, "id"), "product_id", r.p("product_id"), "quantity", "1", "substitution_type_id", "1", "note", "");
            applyItem(it, r);
            return orderItem(Store.insert("order_items", it), r);
        });
        on("PUT", "order_items/{id}", r -> {
            JsonObject it = Store.get("order_items", r.var("id"));
            ownOrder(r, s(it, "order_id"));
            applyItem(it, r);
            return orderItem(it, r);
        });
        on("DELETE", "order_items/{id}", r -> {
            JsonObject it = Store.get("order_items", r.var("id"));
            ownOrder(r, s(it, "order_id"));
            t("order_items").remove(it);
            return orderItem(it, r);
        });

        // payments on the store server: orders record which payment was chosen; money moves only through the billing stand-ins
        on("GET", "stores/{id}/payments", r -> {
            Store.get("stores", r.var("id"));
            String base = StubServer.baseUrl() + "/pay/";
            return obj("in_person", obj("enabled", true, "label", "Pay in store"),
                    "payeezy", obj("enabled", true, "url", base + "payeezy/", "api_key", "stub", "js_security_key", "stub", "ta_token", "NOIW"),
                    "securenet", obj("enabled", false, "url", base + "securenet/", "public_key", "stub"),
                    "stripe", obj("enabled", false, "publishable_key", ""));
        });
        on("POST", "orders/{id}/payments/{payment_id}", r -> {
            JsonObject o = ownOrder(r, r.var("id"));
            JsonObject type = Store.find("payment_types", r.var("payment_id"));
            boolean inPerson = type != null && "in_person".equals(s(type, "provider_identifier"));
            o.addProperty("payment_type_id", r.var("payment_id"));
            if (inPerson) o.addProperty("payment_status", "authorized");
            if (!inPerson && !r.p("payment_method_id").isEmpty()) {
                // a saved card of the shopper's is charged for the order's total
                JsonObject m = Store.find("payment_methods", r.p("payment_method_id"));
                if (m == null || !owner(r).equals(s(m, "owner"))) throw new ApiError(404, "not_found", "The payment method was not found.");
                JsonObject due = order(o, r);
                Billing.charge(o, r, true);
                return paymentOrder(due, r.var("payment_id"), "authorized");
            }
            return paymentOrder(order(o, r), r.var("payment_id"), inPerson ? "authorized" : "pending");
        });
        on("POST", "orders/{id}/payments/{payment_id}/cancel", r -> {
            JsonObject o = ownOrder(r, r.var("id"));
            o.addProperty("payment_status", "uncharged");
            o.remove("authorization");
            return paymentOrder(order(o, r), r.var("payment_id"), "cancelled");
        });
        // removing a payment answers with an empty body
        on("DELETE", "payments/{id}", r -> null);
        on("POST", "orders/{id}/payments/{payment_id}/hosted", r -> Billing.hostedPage("store", ownOrder(r, r.var("id"))));
        on("POST", "orders/{id}/payeezy/initiate", r -> Billing.initiate("payeezy", ownOrder(r, r.var("id"))));
        on("POST", "orders/{id}/cybersource/initiate", r -> Billing.initiate("cybersource", ownOrder(r, r.var("id"))));
        on("POST", "orders/{id}/payments/{payment_id}/checkout/initiate", r -> Billing.initiate("checkout", ownOrder(r, r.var("id"))));
        on("POST", "orders/{id}/payments/{payment_id}/checkout/session", r -> Billing.initiate("checkout", ownOrder(r, r.var("id"))));
        on("POST", "orders/{id}/payments/{payment_id}/checkout/balance", r -> Billing.charge(ownOrder(r, r.var("id")), r, false));
        on("POST", "orders/{id}/payments/{payment_id}/checkout", r -> Billing.charge(ownOrder(r, r.var("id")), r, true));
        on("POST", "users/{id}/payeezy/initiate", r -> Billing.initiate("payeezy", null));
        on("POST", "users/{id}/payments/{payment_id}/initiate", r -> Billing.initiate(r.var("payment_id"), null));

        // users
        on("POST", "users/login", r -> {
            JsonObject u = null;
            for (JsonObject c : Store.where("users", "email", r.p("email").trim().toLowerCase())) if (r.p("password").equals(s(c, "password"))) u = c;
            if (u == null) throw new ApiError(401, "invalid_credentials", "The email or password is incorrect.");
            JsonObject session = session(r);
            if (session == null) session = newSession(r.token(), s(u, "selected_store_id"));
            session.addProperty("user_id", s(u, "id"));
            session.addProperty("is_guest", false);
            return me(u, reqWithToken(s(session, "token")));
        });
        on("POST", "users/impersonate/{email}", r -> {
            List<JsonObject> found = Store.where("users", "email", r.var("email").toLowerCase());
            if (found.isEmpty() || !"admin2".equals(r.p("app_key"))) throw new ApiError(403, "forbidden", "Impersonation is not allowed.");
            return me(found.get(0), reqWithToken(s(newSessionFor(found.get(0)), "token")));
        });
        on("GET", "users/me", r -> me(needUser(r), r));
        on("PUT", "users/me", r -> updateUser(needUser(r), r));
        on("PUT", "users/{id}", r -> {
            JsonObject u = needUser(r);
            if (!s(u, "id").equals(r.var("id"))) throw new ApiError(403, "forbidden", "You can only change your own account.");
            return updateUser(u, r);
        });
        on("POST", "users/signup", Routes::signUp);
        on("POST", "users", Routes::signUp);
        on("PUT", "users/forgot_password", r -> {
            for (JsonObject u : Store.where("users", "email", r.p("email").trim().toLowerCase())) u.addProperty("reset_code", StubServer.sendCode(s(u, "email"), 6));
            return ok();
        });
        on("POST", "users/reset_password", r -> {
            for (JsonObject u : Store.where("users", "reset_code", r.p("code"))) {
                if (r.p("password").length() < 6) throw new ApiError(422, "invalid_password", "The password must be at least 6 characters.");
                u.addProperty("password", r.p("password"));
                u.remove("reset_code");
                // the reset signs the session in: the app then saves the user with it (users/me)
                JsonObject session = session(r);
                if (session != null) session.addProperty("user_id", s(u, "id"));
                if (session != null) session.addProperty("is_guest", false);
                return ok();
            }
            throw new ApiError(422, "invalid_code", "The reset code is not valid.");
        });
        on("POST", "users/email_verify", r -> ok());
        on("POST", "users/phone_verify", r -> {
            JsonObject u = needUser(r);
            u.addProperty("phone", r.p("phone"));
            u.addProperty("phone_pin", StubServer.sendCode(r.p("phone"), 4));
            return ok();
        });
        on("POST", "users/phone_confirm", r -> {
            JsonObject u = needUser(r);
            if (!r.p("pin").equals(str(u, "phone_pin")) && !r.p("code").equals(str(u, "phone_pin")))
                throw new ApiError(422, "invalid_pin", "The verification code is not valid.");
            u.addProperty("phone_confirmed", true);
            for (JsonObject a : mine("addresses", r)) a.addProperty("need_phone_validation", false);
            return ok();
        });
        on("GET", "users/me/referral", r -> {
            JsonObject u = needUser(r);
            int used = Store.where("users", "by_referral_code", s(u, "referral_code")).size();
            return obj("referral_code", s(u, "referral_code"), "referral_count", used, "used_reward_count", 0);
        });
        on("POST", "users/me/referral", r -> {
            JsonObject u = needUser(r);
            if (r.p("referral_code").isEmpty()) return me(u, r);
            referralCodeRule(r.p("referral_code"));
            u.addProperty("by_referral_code", r.p("referral_code"));
            return me(u, r);
        });
        on("POST", "users/me/referral/{channel}", r -> {
            if (!r.p("to_email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "invalid_email", "Please enter a valid email address.");
            return obj("success", true, "channel", r.var("channel"), "to_email", r.p("to_email"));
        });
        on("POST", "users/me/external_accounts", r -> obj("success", true, "user_id", s(needUser(r), "id")));
        on("GET", "users/me/zift_password", r -> Billing.ziftPassword(needUser(r)));
        on("GET", "users/me/custom_attributes", r -> page(t("user_custom_attributes"), r));
        on("GET", "users/me/products", r -> {
            List<JsonObject> rows = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (JsonObject f : mine("favorites", r)) ids.add(s(f, "product_id"));
            for (JsonObject o : mine("orders", r))
                for (JsonObject oi : Store.where("order_items", "order_id", s(o, "id"))) if (!ids.contains(s(oi, "product_id"))) ids.add(s(oi, "product_id"));
            for (String id : ids) if (Store.find("products", id) != null) rows.add(Store.find("products", id));
            return products(rows, r);
        });
        on("POST", "users/me/products", r -> {
            Store.get("products", r.p("product_id"));
            boolean fav = !r.p("is_favorite").equals("false") && !r.p("is_favorite").equals("0");
            for (JsonObject f : mine("favorites", r)) if (r.p("product_id").equals(s(f, "product_id"))) t("favorites").remove(f);
            if (fav) Store.insert("favorites", obj("owner", owner(r), "product_id", r.p("product_id")));
            return obj("product_id", r.p("product_id"), "is_favorite", fav);
        });
        on("POST", "users/me/recipes", r -> {
            String id = r.p("recipe_id");
            Store.get("recipes", id);
            String flag = r.p("is_favorite").isEmpty() ? r.p("favorite") : r.p("is_favorite");
            boolean fav = !flag.equals("false") && !flag.equals("0");
            for (JsonObject f : mine("recipe_favorites", r)) if (id.equals(s(f, "recipe_id"))) t("recipe_favorites").remove(f);
            if (fav) Store.insert("recipe_favorites", obj("owner", owner(r), "recipe_id", id));
            return obj("recipe_id", id, "favorite", fav, "is_favorite", fav);
        });
        on("GET", "users/me/product_buys", r -> {
            Map<String, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject o : mine("orders", r))
                for (JsonObject oi : Store.where("order_items", "order_id", s(o, "id")))
                    last.put(s(oi, "product_id"), obj("product_id", s(oi, "product_id"), "last_ordered_quantity", d(oi, "quantity"), "last_ordered_at", s(o, "created_at")));
            return page(new ArrayList<>(last.values()), r, "store_id");
        });
        on("GET", "users/me/product_upsell", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : t("products"))
                if ("true".equals(s(p, "is_featured"))) rows.add(obj("product_id", s(p, "id"), "last_ordered_quantity", 0, "last_ordered_at", null));
            return page(rows, r, "store_id", "product_id");
        });
        on("POST", "users/me/promotion_codes", r -> {
            List<JsonObject> promo = Store.where("promotions", "promotion_code", r.p("promotion_code").toUpperCase());
            if (promo.isEmpty()) throw new ApiError(422, "invalid_promotion_code", "This promotion code is not valid.");
            JsonObject o = r.p("order_id").isEmpty() ? null : ownOrder(r, r.p("order_id"));
            if (o != null) {
                o.addProperty("promotion_code", s(promo.get(0), "promotion_code"));
                o.addProperty("discount", s(promo.get(0), "discount"));
            }
            return promo.get(0);
        });
        on("DELETE", "users/me/promotion_codes/{code}", r -> {
            for (JsonObject o : mine("orders", r)) {
                if (r.var("code").equalsIgnoreCase(str(o, "promotion_code"))) {
                    o.remove("promotion_code");
                    o.remove("discount");
                }
            }
            List<JsonObject> promo = Store.where("promotions", "promotion_code", r.var("code").toUpperCase());
            return promo.isEmpty() ? obj("promotion_code", r.var("code")) : promo.get(0);
        });
        on("GET", "users/me/subscriptions", r -> items(mine("subscriptions", r)));
        on("POST", "users/me/subscriptions", r -> {
            Store.insert("subscriptions", Store.merge(obj("owner", owner(r), "status_id", "1", "email", str(user(r), "email")), r));
            return items(mine("subscriptions", r));
        });
        on("GET", "users/me/store_cards", Routes::storeCards);
        on("POST", "users/me/store_cards", r -> {
            needUser(r);
            if (r.p("card_number").isEmpty() && !"true".equals(r.p("need_store_card"))) throw new ApiError(422, "invalid_card_number", "Please enter your card number.");
            cardNumberRule(r);
            String number = r.p("card_number").isEmpty() ? "4400" + Store.nextId() : r.p("card_number");
            Store.insert("store_cards", obj("owner", owner(r), "card_number", number, "pin", r.p("pin")));
            return storeCards(r);
        });
        on("PUT", "users/me/store_cards/{id}", r -> {
            JsonObject c = Store.get("store_cards", r.var("id"));
            if (!owner(r).equals(s(c, "owner"))) throw new ApiError(404, "not_found", "The card was not found.");
            cardNumberRule(r);
            Store.merge(c, r);
            return storeCards(r);
        });
        on("DELETE", "users/me/store_cards/{id}", r -> {
            JsonObject c = Store.get("store_cards", r.var("id"));
            if (!owner(r).equals(s(c, "owner"))) throw new ApiError(404, "not_found", "The card was not found.");
            t("store_cards").remove(c);
            return storeCard(c);
        });
        on("POST", "users/me/store_cards/refresh", r -> {
            List<JsonObject> cards = mine("store_cards", r);
            if (cards.isEmpty()) throw new ApiError(404, "not_found", "No store card on this account.");
            return storeCard(cards.get(0));
        });
        on("GET", "users/me/rewards", Routes::rewards);
        on("POST", "users/me/rewards", r -> {
            needUser(r);
            for (JsonObject sel : mine("reward_selections", r)) t("reward_selections").remove(sel);
            for (String part : r.p("rewards").split(",")) {
                String[] idQty = part.split("_");
                if (idQty.length == 2 && Store.find("rewards", idQty[0]) != null && Store.parse(idQty[1], 0) > 0)
                    Store.insert("reward_selections", obj("owner", owner(r), "reward_id", idQty[0], "quantity", idQty[1]));
            }
            return rewards(r);
        });
        on("GET", "users/me/rewards/history", r -> {
            needUser(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : mine("orders", r)) {
                JsonObject v = order(o, r);
                rows.add(obj("date", s(o, "created_at"), "earned", String.valueOf((int) d(v, "item_total")), "redeemed", "0", "expiration_date", "2031-12-31",
                        "order_total", s(v, "item_total"), "status", s(v, "status_name"), "store", s(v, "store_name"), "type", "order", "points", String.valueOf((int) d(v, "item_total"))));
            }
            return page(rows, r);
        });
        on("GET", "users/me/payment_methods", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : items(mine("payment_methods", r)).getAsJsonArray("items")) rows.add(e.getAsJsonObject());
            return page(rows, r);
        });
        on("POST", "users/me/payment_methods/{id}", r -> Billing.savePaymentMethod(r, owner(r), r.var("id")));
        on("DELETE", "users/me/payment_methods/{id}", r -> {
            JsonObject m = Store.get("payment_methods", r.var("id"));
            if (!owner(r).equals(s(m, "owner"))) throw new ApiError(404, "not_found", "The payment method was not found.");
            t("payment_methods").remove(m);
            return m;
        });

        // addresses
        on("GET", "addresses", r -> items(mine("addresses", r)));
        on("GET", "users/me/addresses", r -> items(mine("addresses", r)));
        on("POST", "addresses", r -> {
            if (r.p("address_1").isEmpty() && r.p("delivery_address_1").isEmpty()) throw new ApiError(422, "invalid_address", "Please enter a street address.");
            JsonObject a = Store.insert("addresses", Store.merge(obj("owner", owner(r), "is_primary", mine("addresses", r).isEmpty(), "need_phone_validation", false), r));
            JsonObject out = copy(a);
            out.remove("owner");
            return out;
        });
        Handler putAddress = r -> {
            JsonObject a = Store.get("addresses", r.var("id"));
            if (!owner(r).equals(s(a, "owner"))) throw new ApiError(404, "not_found", "The address was not found.");
            if ("true".equals(r.p("is_primary"))) for (JsonObject other : mine("addresses", r)) other.addProperty("is_primary", false);
            Store.merge(a, r);
            return r.path.startsWith("/users") ? items(mine("addresses", r)) : a;
        };
        on("PUT", "addresses/{id}", putAddress);
        on("PUT", "users/me/addresses/{id}", putAddress);
        on("DELETE", "addresses/{id}", r -> {
            JsonObject a = Store.get("addresses", r.var("id"));
            if (!owner(r).equals(s(a, "owner"))) throw new ApiError(404, "not_found", "The address was not found.");
            t("addresses").remove(a);
            return a;
        });

        // chats
        on("GET", "chats", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : mine("chats", r)) if (r.p("order_id").isEmpty() || r.p("order_id").equals(s(c, "order_id"))) rows.add(c);
            if (rows.isEmpty() && !r.p("order_id").isEmpty())
                rows.add(Store.insert("chats", obj("owner", owner(r), "order_id", r.p("order_id"), "chat_id", null, "last_id", "0", "unread_messages_count", 0)));
            for (JsonObject c : rows) c.addProperty("chat_id", s(c, "id"));
            JsonObject out = items(rows);
            out.add("messages", out.get("items"));
            return out;
        });
        on("GET", "chats/{id}/messages", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : Store.where("chat_messages", "chat_id", r.var("id"))) if (Store.parse(s(m, "id"), 0) > Store.parse(r.p("id_greater"), -1)) rows.add(m);
            return page(rows, r, "id_greater");
        });
        on("POST", "chats/{id}/messages", r -> {
            JsonObject chat = Store.get("chats", r.var("id"));
            JsonObject m = Store.insert("chat_messages", Store.merge(obj("chat_id", r.var("id"), "sender", "customer"), r));
            chat.addProperty("last_id", s(m, "id"));
            return m;
        });
        on("GET", "create_account_incentives", r -> Store.wordpress.get("create_account_incentives"));
        on("GET", "slides", r -> Store.wordpress.get("slides"));
    }

    /** A request that carries only a token, to render a user for a session just made. */
    static Req reqWithToken(String token) {
        Req r = new Req();
        r.params.put("token", token);
        return r;
    }
}
