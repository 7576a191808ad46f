// Stand-in for Firebase Auth (FirebaseUser): a signed-in user whose ID token is "stub-token:<uid>.<claims>", the
// claims (name, email, phone_number) being base64url JSON, as a sign-in token carries them.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** A user signed in through the stand-in sign-in screen. */
public class FirebaseUser {
    private final String uid, displayName, email, phoneNumber;

    FirebaseUser(String uid, String displayName, String email, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() { return uid; }

    /** The replacement store server finds the customer of the uid, or creates it with the claims. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        JsonObject claims = new JsonObject();
        claims.addProperty("name", displayName);
        claims.addProperty("email", email);
        claims.addProperty("phone_number", phoneNumber);
        byte[] json = claims.toString().getBytes(StandardCharsets.UTF_8);
        return Tasks.forResult(new GetTokenResult("stub-token:" + uid + "." + Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
    }
}
