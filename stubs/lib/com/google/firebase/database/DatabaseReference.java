// Stand-in for Firebase Realtime Database (DatabaseReference): a path in the in-memory tree that can be written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A node path; writes go straight to the process-wide tree. */
public class DatabaseReference extends Query {
    DatabaseReference(String path) { super(path, 0); }

    public DatabaseReference child(String path) { return new DatabaseReference(FirebaseDatabase.join(this.path, path)); }

    /** A child under a new unique key; later pushes sort after earlier ones. */
    public DatabaseReference push() { return child(FirebaseDatabase.pushKey()); }

    public String getKey() { return FirebaseDatabase.lastSegment(path); }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() { return setValue(null); }
}
