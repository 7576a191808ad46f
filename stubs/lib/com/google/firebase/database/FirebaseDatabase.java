// Stand-in for Firebase Realtime Database (FirebaseDatabase): a small in-memory tree shared by the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The process-wide tree. Nodes are TreeMaps ordered by key (never changed once stored: a write copies the
 * path down to it), leaves are String/Long/Double/Boolean/List. Each write tells every listener whose view
 * changed; listeners hear the current value when added. Callbacks run on the main thread.
 */
public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Registration> registrations = new ArrayList<>();
    private static Object root;
    private static long lastKeyTime;

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(""); }

    /** Unique keys that sort in the order they were made. */
    static synchronized String pushKey() {
        // Keys are "-" plus 15 hex digits of a microsecond count that always rises. The Realtime
        // Database's push IDs are 20 characters: the time followed by random characters.
        lastKeyTime = Math.max(System.currentTimeMillis() * 1000, lastKeyTime + 1);
        return String.format(Locale.ROOT, "-%015x", lastKeyTime);
    }

    static String join(String path, String child) {
        StringBuilder b = new StringBuilder(path);
        for (String s : child.split("/")) if (!s.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(s);
        return b.toString();
    }

    static String[] segments(String path) { return path.isEmpty() ? new String[0] : path.split("/"); }

    static String lastSegment(String path) { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    static Object get(Object node, String[] segs) {
        for (String s : segs) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    private static Object set(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = node instanceof TreeMap ? new TreeMap<>(castMap(node)) : new TreeMap<>();
        Object c = set(m.get(segs[i]), segs, i + 1, value);
        if (c == null) m.remove(segs[i]); else m.put(segs[i], c);
        return m.isEmpty() ? null : m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** POJOs, maps and primitives become plain maps, lists and primitives (through Gson); null removes. */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            TreeMap<String, Object> m = new TreeMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                Object c = plain(x.getValue());
                if (c != null) m.put(x.getKey(), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            // Arrays stay Lists here. The Realtime Database instead stores an array as a node
            // whose children are keyed by index.
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        try {
            return Long.parseLong(p.getAsString());
        } catch (NumberFormatException x) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
        }
    }

    static synchronized void write(String path, Object value) {
        root = set(root, segments(path), 0, value == null ? null : plain(GSON.toJsonTree(value)));
        for (Registration r : registrations) r.deliver(false);
    }

    static synchronized void listen(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        r.deliver(true);
    }

    static synchronized void unlisten(Object listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** One added listener with the view it was last told of. */
    private static class Registration {
        final Query query;
        final Object listener;
        Object last;

        Registration(Query query, Object listener) { this.query = query; this.listener = listener; }

        @SuppressWarnings("unchecked")
        Object view() {
            Object n = get(root, segments(query.path));
            if (query.limit <= 0 || !(n instanceof TreeMap)) return n;
            TreeMap<String, Object> t = new TreeMap<>();
            for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) n).descendingMap().entrySet()) {
                if (t.size() == query.limit) break;
                t.put(e.getKey(), e.getValue());
            }
            return t;
        }

        void deliver(boolean first) {
            Object old = last, now = view();
            last = now;
            String key = lastSegment(query.path);
            if (listener instanceof ValueEventListener) {
                ValueEventListener l = (ValueEventListener) listener;
                if (first || !Objects.equals(old, now)) post(() -> l.onDataChange(new DataSnapshot(key, now)));
                return;
            }
            // onChildMoved is never called here. The Realtime Database calls it when a child's
            // sort position changes.
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> before = castMap(old), after = castMap(now);
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) post(() -> l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue())));
            }
            String prev = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                String p = prev;
                if (!before.containsKey(e.getKey())) post(() -> l.onChildAdded(s, p));
                else if (!Objects.equals(before.get(e.getKey()), e.getValue())) post(() -> l.onChildChanged(s, p));
                prev = e.getKey();
            }
        }
    }
}
