// Stand-in for Firebase Realtime Database (DataSnapshot): a node of the in-memory tree at one moment.
package com.google.firebase.database;

/** Key and plain value (maps, lists, primitives) of a node; getValue(Class) maps it to a model through Gson. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) { this.key = key; this.value = value; }

    public String getKey() { return key; }

    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }

    public DataSnapshot child(String path) {
        String p = FirebaseDatabase.join("", path);
        return new DataSnapshot(FirebaseDatabase.lastSegment(p), FirebaseDatabase.get(value, FirebaseDatabase.segments(p)));
    }
}
