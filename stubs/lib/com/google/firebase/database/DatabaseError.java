// Stand-in for Firebase Realtime Database (DatabaseError): the in-memory tree never cancels a listener.
package com.google.firebase.database;

/** Reason a listener was cancelled; never made by the in-memory tree. */
public class DatabaseError {
    DatabaseError() { }
}
