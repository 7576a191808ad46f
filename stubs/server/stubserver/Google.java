/*
 * Replacement, on this machine, for Google's Distance Matrix JSON API (maps/api/distancematrix/json) as the app calls
 * it: each distance is computed from the coordinates given (great circle), never looked up.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stubserver.StubServer.*;

/** Distance Matrix stand-in: one row per origin, one element per destination ("lat,lng" values split on "|"). */
final class Google {
    private Google() { }

    static JsonObject distance(Req r) {
        if (blank(r.p("origins")) || blank(r.p("destinations"))) return jo("status", "INVALID_REQUEST", "rows", new JsonArray());
        JsonArray rows = new JsonArray();
        for (String o : r.p("origins").split("\\|")) {
            JsonArray el = new JsonArray();
            for (String d : r.p("destinations").split("\\|")) {
                double[] a = point(o), b = point(d);
                long m = a == null || b == null ? -1 : Math.round(meters(a, b)), secs = Math.round(m / 8.33); // about 30 km/h
                el.add(m < 0 ? jo("status", "NOT_FOUND") : jo("status", "OK", "distance", jo("text", String.format(java.util.Locale.ROOT, "%.1f km", m / 1000.0),
                        "value", m), "duration", jo("text", Math.max(1, secs / 60) + " mins", "value", secs)));
            }
            rows.add(jo("elements", el));
        }
        return jo("status", "OK", "rows", rows);
    }

    /** "lat,lng" (spaces allowed) as {lat, lng}; null when not two numbers. */
    static double[] point(String v) {
        String[] p = String.valueOf(v).split(",");
        try { return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null; }
        catch (NumberFormatException e) { return null; }
    }

    /** Great-circle (haversine) distance in metres. */
    static double meters(double[] a, double[] b) {
        double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
