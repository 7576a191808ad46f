// Stand-in for Firebase Auth (FirebaseAuth): keeps the signed-in user in memory for the process.
package com.google.firebase.auth;

/** Sign-in state of the process; the stand-in sign-in screen signs in the user named by system property stub.user. */
public class FirebaseAuth {
    /** Format "uid|Display Name|email|phone"; the app reads them through the user's token. */
    private static final String USER_PROPERTY = "stub.user";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser current;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return current; }

    public void signOut() { current = null; }

    /** Called by the stand-in sign-in screen: signs in the user that stub.user names (default test user). */
    public FirebaseUser signInStubUser() {
        String[] user = (System.getProperty(USER_PROPERTY, "stub-user-1|Test User|test@example.com|+201000000001") + "|||").split("\\|", -1);
        String uid = user[0].trim();
        return current = new FirebaseUser(uid.isEmpty() ? "stub-user-1" : uid, user[1].trim(), user[2].trim(), user[3].trim());
    }
}
