// Stand-in for Firebase UI Auth (IdpResponse): the answer the sign-in screen returns.
package com.firebase.ui.auth;

import android.content.Intent;

/** Response of the stand-in sign-in screen; null when the screen returned no data (cancelled). */
public class IdpResponse {
    public static IdpResponse fromResultIntent(Intent data) { return data == null ? null : new IdpResponse(); }
}
