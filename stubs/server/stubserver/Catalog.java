/*
 * Replacement, on this machine, for the store backend's catalogue routes of StoreAPIInterface (areas, settings,
 * vendors, categories, products, banners and slideshow). Every reply is computed from the in-memory state.
 */
package stubserver;

import com.google.gson.*;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import static stubserver.StubServer.*;

/** Areas, stores, categories, products and ads: the seeded catalogue, scoped by location, filters and paging. */
final class Catalog {
    static final Set<String> ROUTES = Set.of("areas", "version", "vendors", "stores", "searchVendors", "supermarket",
            "market_status", "products", "product_query", "adv_banners", "update_viewed_adv", "ads");
    private final StubServer srv;
    private final JsonObject db;
    final JsonArray stores, products;

    Catalog(StubServer srv) {
        this.srv = srv;
        db = srv.db;
        stores = arr(db, "stores");
        products = arr(db, "products");
        for (JsonObject s : list(stores)) { // defaults under the seeded fields; a placeholder product for quick orders
            obj(db, "store_defaults").entrySet().forEach(e -> { if (!s.has(e.getKey())) s.add(e.getKey(), e.getValue().deepCopy()); });
            products.add(jo("id", 9000 + i(s, "id"), "store", i(s, "id"), "name", s(s, "market_name") + "-Quick order",
                    "slug", i(s, "id") + "-empty", "regular_price", "0", "placeholder", true));
        }
    }

    JsonElement handle(Req r) {
        String lang = "en".equals(r.p("lang")) ? "en" : "ar", cat = r.p("cat");
        Predicate<JsonObject> inCat = s -> blank(cat) || has(arr(s, "cats"), cat);
        if (r.m("GET", "areas/getareas")) return env(1, db.get("areas"));
        if (r.m("GET", "areas/getSetting")) {
            JsonObject set = obj(db, "settings").deepCopy();
            if (s(set, "app_closed_image_url").startsWith("/")) set.addProperty("app_closed_image_url", srv.url() + s(set, "app_closed_image_url"));
            return env(1, set);
        }
        if (r.m("GET", "areas/category")) { // the store categories served at that point or city/district
            JsonArray out = new JsonArray();
            for (JsonObject c : list(arr(db, "store_categories")))
                if (scoped(r).anyMatch(s -> has(arr(s, "cats"), s(c, "value")))) out.add(jo("display", s(c, lang), "value", s(c, "value"),
                        "icon", srv.img("cat_" + s(c, "value")), "icon_inside", srv.img("cat_" + s(c, "value") + "_in")));
            return env(out.size() == 0 ? 0 : 1, out);
        }
        if (r.m("GET", "version")) {
            JsonObject set = obj(db, "settings");
            return env(1, jo("android_version", s(set, "android_version"), "version_flag", b(set, "version_flag"),
                    "update_required", num(String.valueOf(r.p("version"))) < d(set, "android_version")));
        }
        if (r.m("GET", "vendors")) return vendors(scoped(r).filter(inCat), r.pi("page", 1), true);
        if (r.m("GET", "vendors/filter")) {
            Stream<JsonObject> l = scoped(r);
            for (String f : String.valueOf(r.p("filterBy")).split(",")) if (!blank(f) && !f.trim().equals("null")) l = l.filter(filter(f.trim()));
            return vendors(l, r.pi("page", 1), false);
        }
        if (r.m("GET", "vendors/filter_attributes"))
            return jo("Status", "1", "Data", map(list(arr(db, "filters")), f -> jo("display", s(f, lang), "value", s(f, "value"), "icon", srv.img("filter_" + s(f, "value")))));
        if (r.m("GET", "vendors/storeChains")) {
            JsonArray ch = vendors(scoped(r).filter(inCat), 1, true).getAsJsonObject("Data").getAsJsonArray("storeChains");
            JsonObject c = ch.size() == 0 ? new JsonObject() : ch.get(0).getAsJsonObject();
            return jo("id", c.get("id"), "name", c.get("name"), "isOpen", b(c, "isOpen"), "chainMarkets", jo("data", c.get("data")));
        }
        if (r.m("GET", "vendors/*")) return env(1, vendor(store(r.seg[1])));
        if (r.m("GET", "stores")) return map(list(stores), this::vendor);
        if (r.m("POST", "searchVendors")) {
            String q = String.valueOf(r.p("criteria")).trim().toLowerCase();
            JsonArray l = map(where(stores, s -> !q.isEmpty() && String.join(" ", s(s, "market_name"), s(s, "vendor_description"),
                    label(s, "en"), label(s, "ar")).toLowerCase().contains(q)), this::vendor);
            return env(l.size() == 0 ? 0 : 1, jo("stores", l, "storeChains", new JsonArray()));
        }
        if (r.m("GET", "supermarket")) { // all stores, nearest to the destination first
            double[] p = Google.point(r.p("destination"));
            return env(1, map(list(stores).stream().sorted(Comparator.comparingDouble(s -> p == null ? 0 : Google.meters(p, coords(s))))
                    .collect(Collectors.toList()), this::vendor));
        }
        if (r.m("GET", "supermarket/*/categories")) {
            int id = i(store(r.seg[1]), "id");
            return env(1, map(where(arr(db, "categories"), c -> i(c, "store") == id && i(c, "parent") == 0), c -> category(c, lang)));
        }
        if (r.m("GET", "market_status/*")) {
            JsonObject s = store(r.seg[1]);
            return env(1, jo("is_open", b(s, "is_open"), "is_busy", b(s, "is_busy"), "on_hold", b(s, "on_hold")));
        }
        if (r.m("GET", "products")) { // by store (author), category (with sub-categories), featured, on_sale or slug
            String author = r.p("author"), c = r.p("category"), slug = r.p("slug");
            return map(page(where(products, p -> (blank(author) || s(p, "store").equals(author))
                    && (slug != null ? s(p, "slug").equals(slug) : !b(p, "placeholder")) && (blank(c) || inCategory(p, c))
                    && (!r.on("featured") || b(p, "featured")) && (!r.on("on_sale") || onSale(p))),
                    r.pi("page", 1), r.pi("per_page", 10)), this::productOut);
        }
        if (r.m("GET", "products/*")) return productOut(product(r.seg[1]));
        if (r.m("GET", "products/*/variations")) {
            JsonObject p = product(r.seg[1]);
            // Each variation's attributes list always has one entry, named size, and its
            // stock_status comes from the parent product's stock. WooCommerce instead names each
            // attribute after the product attribute it varies and reports each variation's own
            // stock status.
            return map(page(list(arr(p, "variations")), r.pi("page", 1), r.pi("per_page", 10)), v -> jo("id", i(v, "id"),
                    "price", price(v), "regular_price", s(v, "regular_price"), "sale_price", s(v, "sale_price"), "on_sale", onSale(v),
                    "stock_status", stock(p), "attributes", map(List.of(v), a -> jo("name", "size", "option", s(a, "option")))));
        }
        if (r.m("GET", "product_query")) {
            String q = String.valueOf(r.p("query")).trim().toLowerCase();
            return jo("product_list", map(where(products, p -> !b(p, "placeholder") && s(p, "store").equals(r.p("vendorId"))
                    && (s(p, "name") + " " + s(p, "description")).toLowerCase().contains(q)), this::productOut));
        }
        JsonArray seen = r.seg[0].contains("adv") ? arr(obj(db, "viewed_adv"), String.valueOf(r.p("user_id"))) : null;
        if (r.m("GET", "adv_banners")) { // the banners this user has not closed yet
            JsonArray out = map(where(arr(db, "banners"), a -> !has(seen, s(a, "adv_id"))), a -> {
                JsonObject o = a.deepCopy();
                o.addProperty("image_url", srv.img("banner" + s(a, "adv_id")));
                return o;
            });
            return env(out.size() == 0 ? 0 : 1, jo("slideShow", out));
        }
        if (r.m("GET", "update_viewed_adv")) {
            if (find(arr(db, "banners"), "adv_id", String.valueOf(r.p("adv_id"))) == null) throw fail(404, jo("Status", 0));
            if (!has(seen, r.p("adv_id"))) seen.add(r.p("adv_id"));
            return jo("Status", 1);
        }
        if (r.m("GET", "ads/slideshow")) { // global slides, and those of stores serving the location
            List<JsonObject> all = list(arr(db, "slides"));
            return env(1, jo("slideShow", map(all.stream().filter(sl -> !sl.has("store") || serves(store(s(sl, "store")), r)).collect(Collectors.toList()),
                    sl -> jo("type", s(sl, "type"), "action", s(sl, "action"), "category_id", s(sl, "category_id"), "image_url", srv.img("slide" + all.indexOf(sl))))));
        }
        throw err(404, "rest_no_route", "No route for " + r.route);
    }

    // ---- stores ----

    JsonObject store(String id) {
        JsonObject s = find(stores, "id", id);
        if (s == null) throw fail(404, env(0, null));
        return s;
    }

    private Stream<JsonObject> scoped(Req r) { return list(stores).stream().filter(s -> serves(s, r)); }

    private static double[] coords(JsonObject s) { return Google.point(s(obj(s, "market_coords"), "lat") + "," + s(obj(s, "market_coords"), "long")); }

    /** Whether the store delivers to the request's point (inside its polygon), else to its city and district names. */
    private static boolean serves(JsonObject s, Req r) {
        double[] p = Google.point(r.p("destination") != null ? r.p("destination")
                : r.p("coordinates") != null ? r.p("coordinates") : r.p("Latitude") + "," + r.p("long"));
        if (p != null) return inside(p, arr(s, "polygon"));
        String city = r.p("city"), dist = r.p("dist");
        boolean in = blank(dist);
        for (JsonElement a : arr(s, "delivery_areas")) in |= same(dist, a.getAsString());
        return in && (blank(city) || same(city, s(s, "city")));
    }

    /** Names match when a "-"-separated half of one equals one of the other ("Port Said" and "Port Said-بورسعيد"). */
    private static boolean same(String a, String b) {
        if (!blank(a)) for (String x : a.split("-")) for (String y : b.split("-")) if (x.trim().equalsIgnoreCase(y.trim())) return true;
        return false;
    }

    private static boolean inside(double[] p, JsonArray poly) {
        boolean in = false;
        for (int n = 0, m = poly.size() - 1; n < poly.size(); m = n++) {
            JsonArray a = poly.get(n).getAsJsonArray(), b = poly.get(m).getAsJsonArray();
            double ay = a.get(0).getAsDouble(), ax = a.get(1).getAsDouble(), by = b.get(0).getAsDouble(), bx = b.get(1).getAsDouble();
            if ((ay > p[0]) != (by > p[0]) && p[1] < (bx - ax) * (p[0] - ay) / (by - ay) + ax) in = !in;
        }
        return in;
    }

    /** The polygon as a Google encoded polyline (the app decodes map_shape with PolyUtil). */
    private static String polyline(JsonArray poly) {
        StringBuilder sb = new StringBuilder();
        long[] prev = new long[2];
        for (JsonElement pt : poly)
            for (int k = 0; k < 2; k++) {
                long v = Math.round(pt.getAsJsonArray().get(k).getAsDouble() * 1e5), dv = v - prev[k];
                prev[k] = v;
                for (dv = dv < 0 ? ~(dv << 1) : dv << 1; dv >= 0x20; dv >>= 5) sb.append((char) ((0x20 | (dv & 0x1f)) + 63));
                sb.append((char) (dv + 63));
            }
        return sb.toString();
    }

    private Predicate<JsonObject> filter(String f) {
        switch (f) {
            case "free_delivery": return s -> d(s, "market_delivery_fees") == 0;
            case "open_now": return s -> b(s, "is_open");
            case "has_offers": return s -> sells(i(s, "id"), Catalog::onSale);
            case "accept_coupons": case "accept_wallet": return s -> b(s, f);
            case "online_payment": return s -> b(s, "provide_online_payment");
            default: throw fail(400, jo("Status", 0, "message", "Unknown filter " + f));
        }
    }

    /** The vendors envelope: on page 1 the stores of a chain are grouped in storeChains, the others are paged in stores. */
    private JsonObject vendors(Stream<JsonObject> l, int page, boolean chains) {
        List<JsonObject> all = l.sorted(Comparator.comparing((JsonObject s) -> !b(s, "featured"))
                .thenComparing(s -> !b(s, "is_open")).thenComparingInt(s -> i(s, "id"))).collect(Collectors.toList());
        JsonArray groups = new JsonArray();
        for (JsonObject c : chains && page == 1 ? list(arr(db, "chains")) : List.<JsonObject>of()) {
            List<JsonObject> in = all.stream().filter(s -> i(s, "chain_id") == i(c, "id")).collect(Collectors.toList());
            if (!in.isEmpty()) groups.add(jo("id", i(c, "id"), "name", s(c, "name"), "isOpen", in.stream().anyMatch(s -> b(s, "is_open")), "data", map(in, this::vendor)));
        }
        return env(1, jo("stores", map(page(all.stream().filter(s -> !chains || i(s, "chain_id") == 0).collect(Collectors.toList()), page, 10), this::vendor),
                "storeChains", groups));
    }

    /** A store as the app's SuperMarket model reads it: the seeded fields plus the computed ones. */
    JsonObject vendor(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("polygon");
        int id = i(s, "id");
        double[] rt = rating(id);
        o.addProperty("market_logo", srv.img("store" + id));
        if (arr(o, "vendor_images").size() == 0) arr(o, "vendor_images").add(srv.img("store" + id + "_cover"));
        o.addProperty("market_cat", label(s, "ar"));
        o.addProperty("map_shape", polyline(arr(s, "polygon")));
        o.addProperty("market_rating", rt[1] == 0 ? "No Ratings found yet" : String.format(java.util.Locale.ROOT, "%.1f", rt[0]));
        o.addProperty("review_count", (int) rt[1]);
        o.addProperty("has_onsale_products", sells(id, Catalog::onSale));
        o.addProperty("has_featured_products", sells(id, p -> b(p, "featured")));
        return o;
    }

    /** Whether the store has a product of that kind. */
    private boolean sells(int store, Predicate<JsonObject> kind) {
        return list(products).stream().anyMatch(p -> i(p, "store") == store && kind.test(p));
    }

    private String label(JsonObject s, String lang) {
        JsonArray cats = arr(s, "cats");
        JsonObject c = cats.size() == 0 ? null : find(arr(db, "store_categories"), "value", cats.get(0).getAsString());
        return c == null ? "" : s(c, lang);
    }

    /** Mean rating of a store over its order reviews and store reviews, and their count. */
    double[] rating(int store) {
        double sum = 0, n = 0;
        for (String k : new String[]{"order_reviews", "store_reviews"})
            for (JsonObject rv : list(arr(db, k))) if (i(rv, "vendor") == store) { sum += d(rv, "averageRate"); n++; }
        return new double[]{n == 0 ? 0 : sum / n, n};
    }

    // ---- products ----

    /** A product category with its sub-categories; no_of_products counts the products of its whole subtree. */
    private JsonObject category(JsonObject c, String lang) {
        return jo("cat_id", i(c, "id"), "cat_name", s(c, lang), "cat_image", srv.img("pcat" + i(c, "id")),
                "no_of_products", list(products).stream().filter(p -> !b(p, "placeholder") && inCategory(p, s(c, "id"))).count(),
                "sub_categories", map(where(arr(db, "categories"), k -> i(k, "parent") == i(c, "id")), k -> category(k, lang)));
    }

    private boolean inCategory(JsonObject p, String cat) {
        for (JsonObject c = find(arr(db, "categories"), "id", s(p, "cat")); c != null; c = find(arr(db, "categories"), "id", s(c, "parent")))
            if (s(c, "id").equals(cat)) return true;
        return false;
    }

    JsonObject product(String id) {
        JsonObject p = find(products, "id", id);
        if (p == null) throw err(404, "woocommerce_rest_product_invalid_id", "Invalid ID " + id);
        return p;
    }

    /** The price paid: the sale price when it is set and below the regular price. */
    static String price(JsonObject p) {
        return !blank(s(p, "sale_price")) && d(p, "sale_price") < d(p, "regular_price") ? s(p, "sale_price") : s(p, "regular_price");
    }

    static boolean onSale(JsonObject p) { return !price(p).equals(s(p, "regular_price")) || list(arr(p, "variations")).stream().anyMatch(Catalog::onSale); }

    static String stock(JsonObject p) { return !p.has("stock") || i(p, "stock") > 0 ? "instock" : "outofstock"; }

    /** A product as the app's Product model reads it; a variable product shows its lowest variation price. */
    JsonObject productOut(JsonObject p) {
        int id = i(p, "id");
        JsonObject s = store(s(p, "store")), v = list(arr(p, "variations")).stream().min(Comparator.comparingDouble(x -> num(price(x)))).orElse(p);
        // In this stub, status is always publish, short_description is always empty, and type is
        // only simple or variable. Images and categories hold one entry each, and each category
        // carries only an id. WooCommerce reports each product's own status, short description and
        // type, and lists each of its images and categories in full.
        return jo("id", id, "name", s(p, "name"), "slug", p.has("slug") ? s(p, "slug") : "p" + id, "status", "publish",
                "type", v == p ? "simple" : "variable", "description", s(p, "description"), "short_description", "", "featured", b(p, "featured"),
                "price", price(v), "regular_price", s(v, "regular_price"), "sale_price", s(v, "sale_price"), "on_sale", onSale(p),
                "manage_stock", p.has("stock"), "stock_quantity", p.get("stock"), "stock_status", stock(p), "main_image", srv.img("p" + id),
                "images", map(List.of(p), x -> jo("id", id, "src", srv.img("p" + id))), "categories", map(List.of(p), x -> jo("id", i(x, "cat"))),
                "store", jo("id", i(s, "id"), "name", s(s, "market_name"), "shop_name", s(s, "market_name")), "is_open", b(s, "is_open"));
    }
}
