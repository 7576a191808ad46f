// Stand-in for Firebase Auth (GetTokenResult): holds the ID token a FirebaseUser hands out.
package com.google.firebase.auth;

/** Result of FirebaseUser.getIdToken. */
public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) { this.token = token; }

    public String getToken() { return token; }
}
