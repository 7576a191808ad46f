// Stand-in for Firebase Realtime Database (ValueEventListener): told of a node's value when added and on each change.
package com.google.firebase.database;

/** Listener of a whole node. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
