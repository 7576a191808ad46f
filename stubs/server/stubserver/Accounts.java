/*
 * Replacement, on this machine, for the store backend's customer routes of StoreAPIInterface (users and their meta,
 * orders, wallet, loyalty points, coupons, reviews, notifications, media uploads), plus small admin routes for what
 * only the store's staff does (move an order through its statuses, change a store, a customer or the settings).
 */
package stubserver;

import com.google.gson.*;
import java.awt.image.*;
import java.io.*;
import java.util.*;
import java.util.stream.*;
import javax.imageio.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.*;

/** Customers, orders, money, reviews and uploads, kept in the in-memory state. */
final class Accounts {
    /** Id tokens of the sign-in stand-in: "stub-token:" + the user's uid, then "." + its claims (base64url JSON) or nothing. */
    static final String TOKEN = "stub-token:";
    /**
     * Statuses the admin route accepts; any other value is refused with 400 before the order is
     * touched.
     */
    private static final Set<String> STATUSES = Set.of("processing", "pending", "out-for-delivery", "completed", "cancelled", "rejected", "failed");
    /**
     * The four rating criteria of an order review. summary() pairs them by index with its average
     * keys, and both the review average and the store total divide by four, so the list and those
     * divisors must change together.
     */
    private static final String[] CRITERIA = {"order_packaging", "value_for_price", "delivery_time", "food_quality"};
    private final StubServer srv;
    private final JsonObject db;
    /**
     * customers starts empty and is filled by the constructor from the seeded array. orders and
     * coupons come from db.
     */
    private final JsonArray customers = new JsonArray(), orders, coupons;
    /**
     * Uploaded files by generated name. They live only in this map, not in db.
     */
    private final Map<String, byte[]> media = new HashMap<>();

    Accounts(StubServer srv) {
        this.srv = srv;
        db = srv.db;
        orders = arr(db, "orders");
        coupons = arr(db, "coupons");
        // For each seeded customer, customer(uid) finds or creates a default record, then every
        // seeded field is copied over it, so seeded values override the defaults. Two seeded
        // entries with the same uid merge into one record, and the later entry wins on shared
        // keys.
        for (JsonObject c : list(arr(db, "customers"))) c.entrySet().forEach(e -> customer(s(c, "uid")).add(e.getKey(), e.getValue()));
        // Puts the rebuilt array in place of the seeded one, so db holds the same objects this
        // class changes.
        db.add("customers", customers);
    }

    /**
     * Routes are tried in order and the first match answers. Anything unmatched falls through to
     * the 404 at the end.
     */
    JsonElement handle(Req r) {
        // The last path segment. It is computed for every route, and routes without an id simply
        // ignore it.
        String id = r.seg[r.seg.length - 1];
        if (r.m("GET", "user/validateToken")) {
            // Any token with the stub prefix signs in; its customer is created on first use from
            // the token's claims.
            JsonObject c = byToken(r);
            return env(1, jo("token", r.token(), "user_id", i(c, "id"), "user", user(c)));
        }
        if (r.m("GET", "customers/*")) return user(resolve(id, r));
        if (r.m("POST", "customers/*")) return update(resolve(id, r), r);
        if (r.m("GET", "user/meta/*")) return jo("Data", user(resolve(id, r)));
        if (r.m("POST", "user/meta/*")) return meta(resolve(id, r), r);
        if (r.m("GET", "wallet/wallet_transaction/*")) {
            JsonArray t = arr(resolve(id, r), "transactions");
            // Status is 0 with an empty list when the customer has no transactions, and 1
            // otherwise.
            return env(t.size() == 0 ? 0 : 1, t);
        }
        if (r.m("GET", "wallet/*")) return wallet(resolve(id, r));
        if (r.m("POST", "wallet/*")) { // add_points credits, used_points debits (not below zero)
            JsonObject c = resolve(id, r);
            boolean add = r.p("add_points") != null;
            // The amount comes from add_points when that field is present, even if used_points is
            // also sent.
            double v = num(String.valueOf(r.p(add ? "add_points" : "used_points")));
            // Zero and negative amounts are refused. The 1e-9 slack lets a debit of the whole
            // balance pass despite float error: wallet 10.0 with used_points 10 leaves 0. The 400
            // body carries the unchanged balance.
            if (v <= 0 || (!add && v > d(c, "wallet") + 1e-9)) throw fail(400, env(0, jo("wallet_points", money(d(c, "wallet")))));
            credit(c, add ? v : -v, r.p("performed_by"), r.p("performed_via"));
            return wallet(c);
        }
        if (r.m("GET", "loyalty/*")) return jo("Status", 1, "Data", tree(List.of(jo("points", i(resolve(id, r), "points")))));
        if (r.m("POST", "loyalty/*")) {
            JsonObject c = resolve(id, r);
            int used = r.pi("used_points", 0);
            // A missing used_points defaults to 0 and is refused. With 50 points, using 60 gives
            // 400 and using 50 leaves 0.
            if (used <= 0 || used > i(c, "points")) throw err(400, "not_enough_points", "Not enough points");
            c.addProperty("points", i(c, "points") - used);
            return user(c);
        }
        // Without a code parameter every coupon is listed. With one, codes match ignoring case.
        if (r.m("GET", "coupons")) return tree(where(coupons, k -> r.p("code") == null || s(k, "code").equalsIgnoreCase(r.p("code"))));
        if (r.m("POST", "coupons")) {
            // A copy, so the stored coupon does not share JSON objects with the request body.
            JsonObject k = r.body().deepCopy();
            String code = s(k, "code").trim();
            // The duplicate check uses the trimmed code, so " SAVE" and "SAVE" count as the same
            // code.
            if (code.isEmpty() || find(coupons, "code", code) != null) throw err(400, "woocommerce_rest_coupon_code_already_exists", "The coupon code is empty or exists");
            k.addProperty("id", nextId(coupons, 1));
            k.addProperty("code", code);
            if (!k.has("discount_type")) k.addProperty("discount_type", "fixed_cart");
            k.addProperty("usage_count", 0);
            k.addProperty("date_created", now("yyyy-MM-dd'T'HH:mm:ss"));
            coupons.add(k);
            return k;
        }
        if (r.m("DELETE", "coupons/*")) {
            // An unknown id finds nothing to remove, so remove returns false and the route answers
            // 404.
            if (!coupons.remove(find(coupons, "id", id))) throw fail(404, new JsonPrimitive("Invalid ID"));
            return new JsonPrimitive("deleted");
        }
        if (r.m("POST", "orders")) return placeOrder(r);
        if (r.m("GET", "orders")) { // newest first
            // Compares text ids. A request without a customer parameter matches no order.
            List<JsonObject> l = where(orders, o -> s(o, "customer_id").equals(r.p("customer")));
            // Orders are appended when placed, so reversing puts the newest first before cutting
            // pages of 10.
            java.util.Collections.reverse(l);
            return map(page(l, r.pi("page", 1), 10), this::order);
        }
        if (r.m("GET", "orders/*")) return order(order(id));
        if (r.m("POST", "setorderstatus")) return cancel(r);
        // Both review routes end with a store id. The catalogue's store gives the integer id that
        // reviews are matched on.
        if (r.route.matches("reviews/(order|store)_reviews/[^/]+")) return reviews(r, i(srv.catalog.store(id), "id"));
        if (r.m("POST", "registertoken")) {
            JsonObject c = find(customers, "id", String.valueOf(r.p("user_id")));
            // An unknown user or blank token gets Status 0 in a normal reply, not an HTTP error.
            if (c == null || blank(r.p("token"))) return jo("Status", 0, "message", "unknown user");
            // Each push token is stored once per customer.
            if (!has(arr(c, "fcm"), r.p("token"))) arr(c, "fcm").add(r.p("token"));
            return jo("Status", 1, "message", "registered");
        }
        if (r.m("POST", "registervendordata")) { // a store's push id, or a new store's sign-up form
            if (r.p("vendorid") != null) {
                // One push id per store; a later registration replaces the earlier one.
                obj(db, "vendor_push_ids").addProperty(r.p("vendorid"), r.p("playerid"));
                return jo("Status", 1, "message", "registered");
            }
            JsonObject f = new JsonObject();
            r.params.forEach((k, v) -> f.addProperty(k, r.p(k)));
            arr(db, "vendor_forms").add(f);
            // vendor_form_id is the number of forms after this one is added, so the first form
            // gets 1.
            return jo("vendor_form", f, "result", "success", "vendor_form_id", arr(db, "vendor_forms").size());
        }
        if (r.m("GET", "notification/notify_admin_chat")) {
            arr(db, "admin_inbox").add(jo("user_id", r.pi("id", 0), "username", r.p("username"), "date", now("yyyy-MM-dd HH:mm")));
            return new JsonPrimitive("ok");
        }
        if (r.m("POST", "media") && r.file != null) { // kept here and served back at the returned URL
            // Names count the uploads so far, so the first upload of an image/png becomes
            // upload1.png. The extension comes from a substring test on the MIME type, with .bin
            // when nothing matches. media() below serves the file back under this name.
            String t = r.fileType, name = "upload" + (media.size() + 1) + (t.contains("png") ? ".png" : t.contains("jp") ? ".jpg" : t.startsWith("audio") ? ".m4a" : ".bin");
            media.put(name, r.file);
            return new JsonPrimitive(srv.url() + "/media/" + name);
        }
        throw err(404, "rest_no_route", "No route for " + r.route);
    }

    // ---- customers ----

    /** Finds or creates the customer of a uid ("uid.claims" of a token): a new one takes the claims' name, e-mail and phone. */
    private JsonObject customer(String uid) {
        // Only the first dot splits uid from claims. The uid part alone is the lookup key; the
        // claims are read only when a new customer is made.
        String[] t = uid.split("\\.", 2);
        JsonObject c = find(customers, "uid", t[0]);
        if (c != null) return c;
        // Without a claims part the new customer starts from an empty object.
        JsonObject k = t.length < 2 ? new JsonObject() : new JsonParser().parse(new String(Base64.getUrlDecoder().decode(t[1]), UTF_8)).getAsJsonObject();
        // The first space-separated word is the first name and the rest is the last name: "First
        // Middle Last" gives "First" and "Middle Last".
        String name = s(k, "name"), first = name.split(" ")[0], last = name.substring(first.length()).trim();
        JsonObject b = jo("first_name", first, "last_name", last, "phone", s(k, "phone_number"), "email", s(k, "email"), "address_1", "", "address_2", "", "city", "", "state", "");
        // Shipping is a separate copy of billing, so later edits to one do not change the other.
        // Points and wallet start at 0.
        customers.add(c = jo("id", nextId(customers, 1), "uid", t[0], "email", s(k, "email"), "first_name", first, "last_name", last, "display_name", name,
                "profile_picture", "", "billing", b, "shipping", b.deepCopy(), "meta_data", new JsonArray(), "points", 0, "wallet", 0));
        return c;
    }

    private JsonObject byToken(Req r) {
        String t = r.token();
        // Any token missing the stub prefix gets 401 with the auth error body the app expects.
        if (t == null || !t.startsWith(TOKEN)) throw fail(401, jo("Status", 0, "code", "jwt_auth_invalid_token", "message", "Invalid token"));
        return customer(t.substring(TOKEN.length()));
    }

    /** The customer a route names: a numeric id or an id token; else the customer of the request's own token. */
    private JsonObject resolve(String id, Req r) {
        // An id with the token prefix is treated as a token, and any other id is looked up by
        // customer id. If neither finds a customer, the caller's own token decides, so an unknown
        // id sent with a token resolves to the token's customer.
        JsonObject c = id == null ? null : id.startsWith(TOKEN) ? customer(id.substring(TOKEN.length())) : find(customers, "id", id);
        if (c != null) return c;
        if (r.token() != null) return byToken(r);
        throw fail(404, jo("Status", 0, "Data", null, "code", "woocommerce_rest_invalid_id", "message", "Invalid customer " + id));
    }

    /** The customer as the app's UserData model reads it, with favourite stores, shopping lists and promo codes expanded. */
    private JsonObject user(JsonObject c) {
        JsonObject o = c.deepCopy();
        // The reply is a copy without the stored uid, id lists, wallet history and push tokens;
        // the lists come back expanded below.
        for (String k : new String[]{"uid", "fav", "lists", "promos", "transactions", "fcm"}) o.remove(k);
        // Counts every stored order of this customer, whatever its status.
        o.addProperty("orders_count", list(orders).stream().filter(x -> i(x, "customer_id") == i(c, "id")).count());
        // Only catalogue stores whose ids are in the customer's fav list, each marked as
        // favourite.
        o.add("fav_markets", map(where(srv.catalog.stores, s -> has(arr(c, "fav"), s(s, "id"))), s -> {
            JsonObject v = srv.catalog.vendor(s);
            v.addProperty("favourite", true);
            return v;
        }));
        Map<String, JsonArray> byStore = new HashMap<>(); // shopping list items grouped by store
        for (JsonElement pid : arr(c, "lists")) {
            JsonObject p = srv.catalog.product(pid.getAsString());
            // Shopping-list product ids are grouped under their product's store.
            byStore.computeIfAbsent(s(p, "store"), k -> new JsonArray()).add(srv.catalog.productOut(p));
        }
        // One entry per store, in HashMap key order, which is not fixed.
        o.add("shopping_list", map(new ArrayList<>(byStore.keySet()).stream().map(srv.catalog::store).collect(Collectors.toList()),
                s -> jo("vendor_id", i(s, "id"), "vendor_name", s(s, "market_name"), "is_hold", b(s, "on_hold"), "items", byStore.get(s(s, "id")))));
        // Only saved codes that still exist and are usable show up, so a coupon that reaches its
        // usage limit drops out of this list.
        o.add("promo_codes", map(where(coupons, k -> has(arr(c, "promos"), s(k, "code")) && usable(k)),
                k -> jo("code", s(k, "code"), "amount", s(k, "amount"))));
        return o;
    }

    /** POST customers/{ID}: names, non-null billing/shipping fields, meta entries by key (the last one wins). */
    private JsonObject update(JsonObject c, Req r) {
        JsonObject in = r.body();
        // A field missing or null in the body leaves the stored value as it is.
        for (String k : new String[]{"first_name", "last_name", "email"}) if (in.has(k) && !in.get(k).isJsonNull()) c.add(k, in.get(k));
        for (String part : new String[]{"billing", "shipping"})
            if (in.get(part) instanceof JsonObject) in.getAsJsonObject(part).entrySet().forEach(e -> { if (!e.getValue().isJsonNull()) obj(c, part).add(e.getKey(), e.getValue()); });
        for (JsonObject m : list(arr(in, "meta_data"))) { // values are kept as lists of strings, as the app's MetaDatum reads them
            JsonElement val = m.get("value");
            JsonArray v = new JsonArray();
            // Normalises the value to a list of strings. 5 gives ["5"], [1,"a"] gives ["1","a"],
            // an object gives its JSON text, and null gives [].
            for (JsonElement e : val == null || val.isJsonNull() ? new JsonArray() : val.isJsonArray() ? val.getAsJsonArray() : tree(List.of(val)))
                v.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
            // setMeta drops any earlier entry with this key, so repeated keys leave only the last.
            setMeta(c, s(m, "key"), v);
        }
        // The display name is rebuilt only when a first name is set. "First" with an empty last
        // name gives "First".
        if (!blank(s(c, "first_name"))) c.addProperty("display_name", (s(c, "first_name") + " " + s(c, "last_name")).trim());
        return user(c);
    }

    /** POST user/meta/{ID}: fav_markets, shopping_lists and promo_codes parts add their entry, the del_ parts remove it. */
    private JsonElement meta(JsonObject c, Req r) {
        boolean fav = false;
        for (String[] p : new String[][]{{"fav_markets", "fav"}, {"shopping_lists", "lists"}, {"promo_codes", "promos"}}) {
            String add = r.p(p[0]), del = r.p("del_" + p[0]);
            // Remembers whether favourites were touched, which decides the reply's shape at the
            // end.
            fav |= p[1].equals("fav") && (add != null || del != null);
            // The delete runs before the add, so sending both with the same value leaves the value
            // present.
            if (del != null) remove(arr(c, p[1]), del.trim());
            if (add == null) continue;
            String v = add.trim();
            // New entries are first looked up in the catalogue, or for codes in the coupons; an
            // unknown code gives 404 before anything is added.
            if (p[1].equals("fav")) srv.catalog.store(v);
            else if (p[1].equals("lists")) srv.catalog.product(v);
            else if (find(coupons, "code", v) == null) throw err(404, "woocommerce_rest_invalid_coupon", "Unknown code " + v);
            // Keeps each entry once per list.
            if (!has(arr(c, p[1]), v)) arr(c, p[1]).add(v);
        }
        return fav ? jo("Data", user(c)) : user(c);
    }

    // ---- money ----

    private static JsonObject wallet(JsonObject c) { return env(1, jo("wallet_points", money(d(c, "wallet")))); }

    /** Credits (v > 0) or debits the wallet and records the transaction, newest first. */
    private static void credit(JsonObject c, double v, String by, String via) {
        // Rounds the balance to cents after each change: 12.34 + 0.1 is stored as 12.44 rather
        // than 12.440000000000001.
        c.addProperty("wallet", Math.round((d(c, "wallet") + v) * 100) / 100.0);
        // Builds a new list with this entry first and the older ones after it, so history reads
        // newest first.
        JsonArray t = tree(List.of(jo("value", money(Math.abs(v)), "sign", v < 0 ? "-" : "+", "date", now("yyyy-MM-dd HH:mm"), "performed_by", by, "performed_via", via)));
        t.addAll(arr(c, "transactions"));
        c.add("transactions", t);
    }

    /**
     * A coupon is usable with no limit or a null limit; otherwise its count must be below the
     * limit. A limit of 3 with a count of 3 is used up.
     */
    private static boolean usable(JsonObject k) { return !k.has("usage_limit") || k.get("usage_limit").isJsonNull() || i(k, "usage_count") < i(k, "usage_limit"); }

    // ---- orders ----

    private JsonObject order(String id) {
        JsonObject o = find(orders, "id", id);
        if (o == null) throw err(404, "woocommerce_rest_shop_order_invalid_id", "Invalid ID.");
        return o;
    }

    /** An order as the app's OrderResponse reads it: the stored order plus its store. */
    private JsonObject order(JsonObject o) {
        // The reply is a copy, so the added store block is never written into the stored order.
        JsonObject out = o.deepCopy(), s = srv.catalog.store(s(o, "vendor"));
        out.add("store", jo("id", s(s, "id"), "name", s(s, "market_name"), "shop_name", s(s, "market_name"), "logo", srv.img("store" + s(s, "id"))));
        return out;
    }

    private static String meta(JsonObject o, String key) {
        JsonObject m = find(arr(o, "meta_data"), "key", key);
        // Gives "" when the key is absent.
        return m == null ? "" : s(m, "value");
    }

    private static void setMeta(JsonObject o, String key, Object value) {
        // Removes any entry with this key first, so each key appears at most once.
        arr(o, "meta_data").remove(find(arr(o, "meta_data"), "key", key));
        arr(o, "meta_data").add(jo("key", key, "value", value));
    }

    /** POST orders, for the token's customer: lines priced from the catalogue, stock taken, coupons applied and counted. */
    private JsonObject placeOrder(Req r) {
        // o starts as a copy of the request. Computed fields are written over it later, and any
        // other field is stored as sent.
        JsonObject in = r.body(), o = in.deepCopy();
        // A token always picks the customer. customer_id is used only when no token is sent.
        JsonObject c = r.token() != null || blank(s(in, "customer_id")) ? byToken(r) : resolve(s(in, "customer_id"), r);
        JsonArray lines = new JsonArray();
        double subtotal = 0, notOnSale = 0;
        // The store comes from the _vendor meta. When that gives 0, the first line's product store
        // is used instead.
        int vendor = (int) num(meta(in, "_vendor"));
        for (JsonObject li : list(arr(in, "line_items"))) {
            // A variation_id above 0 picks that variation of the product; otherwise the product
            // itself is priced.
            JsonObject p = srv.catalog.product(s(li, "product_id")), v = i(li, "variation_id") > 0 ? find(arr(p, "variations"), "id", s(li, "variation_id")) : p;
            // A quantity of 0, a negative one or a missing one counts as 1.
            int qty = Math.max(1, i(li, "quantity"));
            if (v == null) throw err(400, "woocommerce_rest_invalid_variation_id", "Invalid variation " + s(li, "variation_id"));
            // A product without a stock field is never out of stock.
            if (p.has("stock") && i(p, "stock") < qty) throw err(400, "woocommerce_rest_out_of_stock", s(p, "name") + " is out of stock");
            vendor = vendor == 0 ? i(p, "store") : vendor;
            double price = num(Catalog.price(v));
            subtotal += price * qty;
            // notOnSale adds up only lines not on sale. Coupons that exclude sale items take their
            // discount from this base.
            notOnSale += Catalog.onSale(v) ? 0 : price * qty;
            lines.add(jo("id", lines.size() + 1, "product_id", i(p, "id"), "variation_id", v == p ? 0 : i(v, "id"), "name", s(p, "name")
                    + (v == p ? "" : " (" + s(v, "option") + ")"), "quantity", qty, "price", money(price), "subtotal", money(price * qty),
                    "total", money(price * qty), "meta_data", arr(li, "meta_data")));
        }
        if (lines.size() == 0) throw err(400, "woocommerce_rest_empty_order", "No line items");
        // Looks up the order's store in the catalogue before anything is changed.
        srv.catalog.store(String.valueOf(vendor));
        double discount = 0;
        for (JsonObject cl : list(arr(o, "coupon_lines"))) {
            JsonObject k = find(coupons, "code", s(cl, "code"));
            // Every coupon is checked before any count, promo list or stock changes, so one bad
            // coupon leaves the stores untouched. A coupon with a vendor field is valid only for
            // that store.
            if (k == null || !usable(k) || (k.has("vendor") && i(k, "vendor") != vendor))
                throw err(400, "woocommerce_rest_invalid_coupon", "Coupon \"" + s(cl, "code") + "\" cannot be used");
            double base = b(k, "exclude_sale_items") ? notOnSale : subtotal;
            // Each coupon is capped at its base. percent 10 on a subtotal of 80 gives 8; a fixed
            // 100 on 80 gives 80.
            double off = Math.min(base, s(k, "discount_type").equals("percent") ? base * d(k, "amount") / 100 : d(k, "amount"));
            cl.addProperty("discount", money(off));
            discount += off;
        }
        for (JsonObject cl : list(arr(o, "coupon_lines"))) { // all coupons valid: count their use
            JsonObject k = find(coupons, "code", s(cl, "code"));
            k.addProperty("usage_count", i(k, "usage_count") + 1);
            arr(k, "used_by").add(i(c, "id"));
            // A redeemed code leaves the customer's saved promo codes.
            remove(arr(c, "promos"), s(k, "code"));
        }
        for (JsonObject li : list(lines)) {
            JsonObject p = srv.catalog.product(s(li, "product_id"));
            // Stock is taken only after all checks have passed.
            if (p.has("stock")) p.addProperty("stock", i(p, "stock") - i(li, "quantity"));
        }
        // The combined discount is capped too: two fixed 60 coupons on a subtotal of 80 give 80.
        discount = Math.min(discount, subtotal);
        double shipping = list(arr(in, "shipping_lines")).stream().mapToDouble(sl -> d(sl, "total")).sum();
        JsonObject extra = jo("id", nextId(orders, 1000), "customer_id", i(c, "id"), "vendor", vendor, "status", "processing",
                "date_created", now("yyyy-MM-dd'T'HH:mm:ss"), "line_items", lines, "shipping_total", money(shipping), "discount_total", money(discount),
                "total", money(subtotal + shipping - discount), "customer_note", s(in, "customer_note"), "meta_data", arr(in, "meta_data"),
                "status_history", tree(List.of(jo("status", "processing", "time", now("H:m")))));
        // Computed fields overwrite any fields of the same name sent in the request.
        extra.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        orders.add(o);
        return order(o);
    }

    /** POST setorderstatus: a customer may cancel an order only while it is "processing" (the app shows cancel only then). */
    private JsonArray cancel(Req r) {
        JsonObject o = order(String.valueOf(r.p("order_id")));
        // Answers 409 with an empty array unless the request asks for "cancelled" and the order is
        // still "processing" for that same customer.
        if (!"cancelled".equals(r.p("status")) || !s(o, "customer_id").equals(r.p("customer_id")) || !s(o, "status").equals("processing"))
            throw fail(409, new JsonArray());
        setStatus(o, "cancelled", r.p("time"));
        JsonObject c = find(customers, "id", s(o, "customer_id"));
        // Wallet money spent on the order, from its wallet_amount meta, goes back to the wallet as
        // a recorded transaction.
        if (num(meta(o, "wallet_amount")) > 0) credit(c, num(meta(o, "wallet_amount")), s(c, "id"), "order_cancelled_" + s(o, "id"));
        for (JsonObject cl : list(arr(o, "coupon_lines"))) {
            JsonObject k = find(coupons, "code", s(cl, "code"));
            // The coupon's usage count drops by one but never below 0. Its used_by entry and the
            // customer's saved code stay as they are.
            if (k != null) k.addProperty("usage_count", Math.max(0, i(k, "usage_count") - 1));
        }
        return tree(List.of(jo("order_id", i(o, "id"), "status", "cancelled")));
    }

    private static void setStatus(JsonObject o, String status, String time) {
        o.addProperty("status", status);
        arr(o, "status_history").add(jo("status", status, "time", time == null ? now("H:m") : time));
    }

    // ---- reviews ----

    /**
     * reviews/order_reviews/{store}: POST rates a finished order of that store (the statuses the app
     * offers rating for) once, by its customer; GET lists them.
     * reviews/store_reviews/{store}: POST stores a customer's rating of the store; GET lists that customer's ones.
     */
    private JsonObject reviews(Req r, int vendor) {
        boolean orderReviews = r.seg[1].equals("order_reviews");
        // Order reviews are listed for every customer. Store reviews are listed only for the
        // customer parameter.
        String kind = r.seg[1], who = orderReviews ? null : r.p("customer");
        if (r.method.equals("POST")) {
            JsonObject rv = jo("vendor", vendor, "reviewDate", r.p("date"), "reviewTime", r.p("time"));
            if (orderReviews) {
                JsonObject o = find(orders, "id", String.valueOf(r.p("order_id")));
                // A refused rating gets Status 0 and the store summary with no items, not an HTTP
                // error. It is refused when the order is missing, belongs to another store or
                // customer, is not finished, or already has a review.
                if (o == null || i(o, "vendor") != vendor || !s(o, "customer_id").equals(r.p("customer")) || !Set.of("completed", "rejected", "cancelled", "failed").contains(s(o, "status"))
                        || find(arr(db, kind), "orderID", s(o, "id")) != null) return env(0, summary(vendor, new JsonArray()));
                double sum = 0;
                for (String k : CRITERIA) {
                    // Each criterion is clamped to 0..5: 7 becomes 5 and -1 becomes 0.
                    double v = Math.max(0, Math.min(5, num(String.valueOf(r.p(k)))));
                    sum += v;
                    rv.addProperty(k, String.valueOf(v));
                    rv.addProperty(k + "_comment", r.p(k + "_comment"));
                }
                rv.addProperty("orderID", s(o, "id"));
                // The mean of the four criteria: 5, 4, 3 and 4 give "4.00".
                rv.addProperty("averageRate", String.format(java.util.Locale.ROOT, "%.2f", sum / 4));
                rv.addProperty("orderComment", r.p("order_comment"));
            } else {
                // A store rating must be a whole number from 1 to 5. A missing rate defaults to 0
                // and is refused.
                if (r.pi("rate", 0) < 1 || r.pi("rate", 0) > 5) throw fail(400, env(0, null));
                rv.addProperty("averageRate", String.valueOf(r.pi("rate", 0)));
                rv.addProperty("orderComment", r.p("desc"));
            }
            JsonObject c = resolve(r.p("customer"), r);
            rv.addProperty("customerID", s(c, "id"));
            rv.addProperty("customerName", s(c, "first_name"));
            arr(db, kind).add(rv);
        }
        List<JsonObject> l = where(arr(db, kind), x -> i(x, "vendor") == vendor && (who == null || s(x, "customerID").equals(who)));
        // Reviews are appended when saved, so reversing lists the newest first.
        java.util.Collections.reverse(l);
        return env(1, summary(vendor, tree(l)));
    }

    /** A store's review summary: the given items and the averages of its order reviews ("0" when none). */
    private JsonObject summary(int vendor, JsonArray items) {
        // The averages always cover all order reviews of the store, whatever items are passed in.
        List<JsonObject> all = where(arr(db, "order_reviews"), x -> i(x, "vendor") == vendor);
        String[] keys = {"averageOrderPackaging", "averageValueForPrice", "averageDeliveryTime", "averageFoodQuality"};
        JsonObject o = jo("order_reviews", items, "number_of_review", String.valueOf(all.size()));
        double total = 0;
        for (int n = 0; n < 4; n++) {
            String k = CRITERIA[n];
            double avg = all.stream().mapToDouble(x -> d(x, k)).average().orElse(0);
            // The store total is the mean of the four criterion averages: 4, 3, 5 and 4 give 4.0.
            total += avg / 4;
            o.addProperty(keys[n], all.isEmpty() ? "0" : money(avg));
        }
        o.addProperty("total_vendor_rate_by_order", all.isEmpty() ? "0" : money(total));
        return o;
    }

    // ---- media and admin ----

    /** GET /media/{name}: an upload, or a plain one-colour square standing in for a seeded picture. */
    byte[] media(Req r) {
        String name = r.seg[1];
        // The content type comes from the name alone, before the lookup.
        r.outType = name.endsWith(".m4a") ? "audio/mp4" : name.endsWith(".jpg") ? "image/jpeg" : "image/png";
        if (media.containsKey(name)) return media.get(name);
        // Names not uploaded get a made-up image only when they end in .png; any other unknown
        // name gives 404.
        if (!name.endsWith(".png")) throw fail(404, new JsonPrimitive("not found"));
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the name's hash, so the same name always gets the
        // same colour.
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int n = 0; n < 64 * 64; n++) im.setRGB(n % 64, n / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(im, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /**
     * Admin routes (query or form fields): POST /admin/orders/{ID}/status?status=X moves an order (pending sets
     * accepted_time; out-for-delivery sets the captain's shipper_* meta, given fields or the seeded captain; an optional
     * delivery_fee; completed awards floor(total) loyalty points). POST /admin/stores/{ID}, /admin/customers/{ID} and
     * /admin/settings set the fields given.
     */
    JsonElement admin(Req r) {
        if (r.m("POST", "admin/orders/*/status")) {
            JsonObject o = order(r.seg[2]);
            String st = String.valueOf(r.p("status"));
            if (!STATUSES.contains(st)) throw err(400, "invalid_status", "Unknown status " + st);
            setStatus(o, st, null);
            // accepted_time is now plus the store's delivery duration in minutes, so a duration of
            // 30 gives a time 30 minutes ahead.
            if (st.equals("pending")) setMeta(o, "accepted_time", new java.text.SimpleDateFormat("yyyy-MM-dd \u2013 kk:mm", java.util.Locale.ENGLISH)
                    .format(System.currentTimeMillis() + 60000L * i(srv.catalog.store(s(o, "vendor")), "market_delivery_duration")));
            if (st.equals("out-for-delivery")) for (String k : new String[]{"shipper_name", "shipper_phone", "shipper_id", "shipper_image"})
                setMeta(o, k, r.p(k) != null ? r.p(k) : k.equals("shipper_image") ? srv.img("captain") : s(obj(db, "captain"), k));
            if (r.p("delivery_fee") != null) setMeta(o, "delivery_fee", r.p("delivery_fee"));
            JsonObject c = find(customers, "id", s(o, "customer_id"));
            // Completing an order adds the floor of its total as points: a total of 87.5 adds 87.
            if (st.equals("completed")) c.addProperty("points", i(c, "points") + (int) Math.floor(d(o, "total")));
            return order(o);
        }
        // The target object is chosen by route. Unknown admin routes get 404 below.
        JsonObject t = r.m("POST", "admin/settings") ? obj(db, "settings") : r.m("POST", "admin/stores/*") ? srv.catalog.store(r.seg[2])
                : r.m("POST", "admin/customers/*") ? resolve(r.seg[2], r) : null;
        if (t == null) throw err(404, "rest_no_route", "No admin route " + r.route);
        r.params.forEach((k, vs) -> { // booleans and numbers keep their JSON type
            // A parameter sent more than once uses its last value.
            String v = vs.get(vs.size() - 1);
            boolean number = t.get(k) instanceof JsonPrimitive && t.getAsJsonPrimitive(k).isNumber();
            // "true" and "false" become booleans. If the current field holds a number, integer
            // text is stored as a long and other text goes through num. Otherwise the text is
            // stored as a string: an existing 30 with "45" becomes the number 45, and an existing
            // "abc" with "45" becomes "45".
            t.add(k, v.matches("true|false") ? new JsonPrimitive(Boolean.valueOf(v)) : number && v.matches("-?\\d+") ? new JsonPrimitive(Long.valueOf(v))
                    : number ? new JsonPrimitive(num(v)) : new JsonPrimitive(v));
        });
        return t;
    }
}
