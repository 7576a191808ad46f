package com.meltedor.android.userapp.webservice;

import android.content.SharedPreferences;

/**
 * The user's store token and token secret, as kept in the given SharedPreferences under
 * "auth_token" and "auth_token_secret".
 */
public class LocalCredentialStore {
    private final SharedPreferences prefs;

    public LocalCredentialStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Read on every call, so a token saved later is seen; both values are "" until one is saved.
     */
    public Token getToken() {
        return new Token(prefs.getString("auth_token", ""), prefs.getString("auth_token_secret", ""));
    }
}
