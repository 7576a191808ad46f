// Stand-in for Firebase Auth (FirebaseAuth): keeps the signed-in user in memory for the process.
package com.google.firebase.auth;

/** Sign-in state of the process; the stand-in sign-in screen signs in the user named by system property stub.user. */
public class FirebaseAuth {
    /** Format "uid|Display Name|email|phone"; only the uid is read by the app (through the token). */
    private static final String USER_PROPERTY = "stub.user";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser current;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return current; }

    public void signOut() { current = null; }

    /** Called by the stand-in sign-in screen: signs in the user that stub.user names (default test user). */
    public FirebaseUser signInStubUser() {
        String uid = System.getProperty(USER_PROPERTY, "stub-user-1|Test User|test@example.com|+201000000001").split("\\|")[0].trim();
        return current = new FirebaseUser(uid.isEmpty() ? "stub-user-1" : uid);
    }
}
