/*
 * Replacement, on this machine, for the app's store backend (the wp-json/wc/v2, wc/v3 and bekven/v1 routes of
 * StoreAPIInterface). It also mounts the stand-ins for Google's web APIs (Google.java) and the card payment gateway
 * (Gateway.java). State is kept in memory, seeded from store-data.json; the app reaches this server through the
 * system property app.server, which ServiceGenerator puts in place of every URL's scheme, host and port.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.*;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The replacement server: a small router on a JDK HttpServer bound to 127.0.0.1 that hands each request to the
 * handler group its path belongs to. Requests are handled one at a time, so the state needs no locks.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PART = Pattern.compile("(?s)name=\"([^\"]*)\"(.*?(?i:content-type):\\s*([^\\r\\n;]+))?");
    final JsonObject db;
    final HttpServer http;
    final Catalog catalog;
    final Accounts accounts;
    final Gateway gateway = new Gateway(this);

    /** Seeds the state from the data file and listens on 127.0.0.1:port (0 = any free port, see port()). */
    public StubServer(int port, Path data) throws IOException {
        db = new JsonParser().parse(Files.readString(data)).getAsJsonObject();
        catalog = new Catalog(this);
        accounts = new Accounts(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts with the data file named by system property stub.data, else stubs/server/store-data.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Path.of(System.getProperty("stub.data", "stubs/server/store-data.json")));
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value for the app's app.server setting, e.g. http://127.0.0.1:8080. */
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** Runs the server alone: java stubserver.StubServer [port [data file]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = args.length > 1 ? new StubServer(port, Path.of(args[1])) : start(port);
        System.out.println("Replacement server on " + s.url() + " (run the app with -Dapp.server=" + s.url() + ")");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object res;
        Req r = new Req();
        try {
            read(ex, r);
            res = route(r, ex.getRequestURI().getPath());
        } catch (Fail f) {
            code = f.code;
            res = f.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            res = jo("code", "server_error", "message", String.valueOf(e));
        }
        byte[] out = res instanceof byte[] ? (byte[]) res : GSON.toJson((JsonElement) res).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", res instanceof byte[] ? r.outType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Object route(Req r, String path) {
        int w = path.indexOf("/wp-json/"), m = path.indexOf("/merchant/");
        if (w >= 0) { // store routes: the path after wp-json/<namespace>/<version>/, whatever comes before
            String[] s = path.substring(w + 9).split("/", 3);
            r.setRoute(s.length > 2 ? s[2] : "");
            return Catalog.ROUTES.contains(r.seg[0]) ? catalog.handle(r) : accounts.handle(r);
        }
        if (m >= 0) { // gateway routes: the path after merchant/<id>/
            String[] s = path.substring(m + 10).split("/", 2);
            r.setRoute(s.length > 1 ? s[1] : "");
            return gateway.handle(r);
        }
        if (path.endsWith("/distancematrix/json")) return Google.distance(r);
        r.setRoute(path.substring(1));
        if (r.seg[0].equals("admin")) return accounts.admin(r);
        if (r.m("GET", "media/*")) return accounts.media(r);
        throw err(404, "rest_no_route", "No route for " + path);
    }

    private static void read(HttpExchange ex, Req r) throws IOException {
        r.method = ex.getRequestMethod();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), text = new String(body, UTF_8);
        if (ct.startsWith("application/x-www-form-urlencoded")) form(text, r);
        else if (ct.startsWith("multipart/")) { // parts split on the boundary; each part's bytes kept as they came
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher p = PART.matcher(h < 0 ? "" : part.substring(0, h));
                if (!p.find()) continue;
                r.file = part.substring(h + 4).replaceFirst("\r\n$", "").getBytes(ISO_8859_1);
                r.fileType = p.group(3) == null ? "application/octet-stream" : p.group(3).trim();
                r.add(p.group(1), new String(r.file, UTF_8));
            }
        } else if (!text.isBlank()) {
            try { r.json = new JsonParser().parse(text); } catch (RuntimeException e) { throw err(400, "rest_invalid_json", "Bad JSON"); }
        }
    }

    private static void form(String s, Req r) {
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            r.add(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    /** One request: method, route segments after the API prefix, query + form/multipart fields, JSON body. */
    static final class Req {
        String method, route, auth, outType, fileType;
        String[] seg;
        JsonElement json;
        byte[] file;
        final Map<String, List<String>> params = new HashMap<>();

        void setRoute(String route) { seg = (this.route = route.replaceFirst("/$", "")).split("/"); }

        /** Whether method and route match the pattern; "*" matches any one segment. */
        boolean m(String method, String pattern) {
            String[] p = pattern.split("/");
            if (!this.method.equals(method) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            return true;
        }

        void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

        /** Last value of a query, form or multipart field; null when absent. */
        String p(String k) {
            List<String> v = params.get(k);
            return v == null ? null : v.get(v.size() - 1);
        }

        int pi(String k, int def) { return p(k) == null ? def : (int) num(p(k)); }

        boolean on(String k) { return "true".equalsIgnoreCase(p(k)) || "1".equals(p(k)); }

        JsonObject body() { return json instanceof JsonObject ? (JsonObject) json : new JsonObject(); }

        /** The token of the Authorization header, without its "Bearer " prefix. */
        String token() { return auth == null ? null : auth.replaceFirst("(?i)^bearer\\s+", "").trim(); }
    }

    /** A reply other than 200, thrown from a handler. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final transient JsonElement body;

        Fail(int code, JsonElement body) {
            super(String.valueOf(body), null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    static Fail fail(int code, JsonElement body) { return new Fail(code, body); }

    /** A WooCommerce-style error reply {"code":..,"message":..}. */
    static Fail err(int status, String code, String message) { return new Fail(status, jo("code", code, "message", message)); }

    // ---- small JSON helpers shared by the handler groups ----

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String v) {
        try { return Double.parseDouble(v.trim()); } catch (RuntimeException e) { return 0; }
    }

    static double d(JsonObject o, String k) { return num(s(o, k)); }

    static int i(JsonObject o, String k) { return (int) d(o, k); }

    static boolean b(JsonObject o, String k) { return s(o, k).equals("true") || s(o, k).equals("1"); }

    static boolean blank(String v) { return v == null || v.isBlank(); }

    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> where(JsonArray a, Predicate<JsonObject> p) { return list(a).stream().filter(p).collect(Collectors.toList()); }

    static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonElement> f) { return tree(l.stream().map(f).collect(Collectors.toList())); }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonObject o : list(a)) if (s(o, k).equalsIgnoreCase(v)) return o;
        return null;
    }

    static boolean has(JsonArray a, String v) { return a.contains(new JsonPrimitive(v)); }

    static void remove(JsonArray a, String v) { while (a.remove(new JsonPrimitive(v))) { } }

    static JsonArray tree(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** A JSON object of key/value pairs; values that are not JSON already are converted by Gson. */
    static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2)
            o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : kv[n + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[n + 1]));
        return o;
    }

    /** The {"Status":..,"Data":..} envelope the app's response models read. */
    static JsonObject env(int status, JsonElement data) { return jo("Status", status, "Data", data); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date()); }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    static int nextId(JsonArray a, int first) {
        int max = first - 1;
        for (JsonObject o : list(a)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    /** URL of a picture this server serves (an upload, or a plain one-colour square). */
    String img(String name) { return url() + "/media/" + name + ".png"; }
}
