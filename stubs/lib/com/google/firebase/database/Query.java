// Stand-in for Firebase Realtime Database (Query): a view of one path of the in-memory tree, optionally its last children.
package com.google.firebase.database;

/** Listens to the node at a path, or to its last {@code limit} children. */
public class Query {
    final String path;
    final int limit;

    Query(String path, int limit) { this.path = path; this.limit = limit; }

    public Query limitToLast(int limit) { return new Query(path, limit); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { FirebaseDatabase.unlisten(listener); }

    public void removeEventListener(ChildEventListener listener) { FirebaseDatabase.unlisten(listener); }
}
