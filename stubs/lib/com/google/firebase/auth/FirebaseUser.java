// Stand-in for Firebase Auth (FirebaseUser): a signed-in user whose ID token is "stub-token:<uid>".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A user signed in through the stand-in sign-in screen. */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) { this.uid = uid; }

    public String getUid() { return uid; }

    /** The replacement store server finds or creates the customer from a token of this form. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("stub-token:" + uid));
    }
}
