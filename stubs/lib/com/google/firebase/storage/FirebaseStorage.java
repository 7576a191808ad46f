// Stand-in for Firebase Storage (FirebaseStorage): keeps uploads as files under java.io.tmpdir.
package com.google.firebase.storage;

/** Storage root; files live under {@code <java.io.tmpdir>/firebase-storage}. */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(""); }
}
