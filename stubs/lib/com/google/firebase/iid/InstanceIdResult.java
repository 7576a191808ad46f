// Stand-in for Firebase Instance ID (InstanceIdResult): holds the install's token.
package com.google.firebase.iid;

/** Result of FirebaseInstanceId.getInstanceId. */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) { this.token = token; }

    public String getToken() { return token; }
}
