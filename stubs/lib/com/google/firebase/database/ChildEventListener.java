// Stand-in for Firebase Realtime Database (ChildEventListener): told of each child added, changed or removed.
package com.google.firebase.database;

/** Listener of a node's children; previousChildName is the key before the child, or null. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
