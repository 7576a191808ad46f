// Stand-in for Firebase UI Auth's sign-in screen: signs in the stub.user user and finishes with RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

/** Plain sign-in screen: no UI, signs in the user named by system property stub.user. */
public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signInStubUser();
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
