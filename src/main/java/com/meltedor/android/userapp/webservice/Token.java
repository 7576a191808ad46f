package com.meltedor.android.userapp.webservice;

/**
 * A user's store access token and its secret, as kept by LocalCredentialStore.
 */
public class Token {
    private final String authToken;
    private final String authTokenSecret;

    public Token(String authToken, String authTokenSecret) {
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }
}
