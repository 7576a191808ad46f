// Stand-in for Firebase UI Auth (AuthUI): builds the Intent of the stand-in sign-in screen, signs out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/** Sign-in flow entry: the Intent built here opens {@link SignInActivity}, which signs in and returns RESULT_OK. */
public class AuthUI {
    /** Action of the sign-in Intent (for a manifest intent-filter, if the component cannot be set). */
    private static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() { return INSTANCE; }

    public SignInIntentBuilder createSignInIntentBuilder() { return new SignInIntentBuilder(); }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** A sign-in provider offered on the sign-in screen (the stand-in screen offers none). */
    public static class IdpConfig {
        public static class GoogleBuilder { public IdpConfig build() { return new IdpConfig(); } }
        public static class FacebookBuilder { public IdpConfig build() { return new IdpConfig(); } }
        public static class PhoneBuilder { public IdpConfig build() { return new IdpConfig(); } }
    }

    /** Builds the sign-in Intent; providers, logo, theme and Smart Lock do not change the stand-in screen. */
    public static class SignInIntentBuilder {
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) { return this; }
        public SignInIntentBuilder setLogo(int logo) { return this; }
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) { return this; }
        public SignInIntentBuilder setTheme(int theme) { return this; }

        public Intent build() {
            Intent intent = new Intent(ACTION_SIGN_IN);
            try { // the app's package, read from the running application
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) intent.setClassName(app, SignInActivity.class.getName());
            } catch (ReflectiveOperationException ignored) { }
            return intent;
        }
    }
}
