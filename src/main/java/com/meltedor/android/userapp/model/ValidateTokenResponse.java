package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/validateToken: the store token and the customer for the signed-in user's
 * Firebase token, under "Data".
 */
public class ValidateTokenResponse {

    @SerializedName("Data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The store token for later calls and the customer it belongs to.
     */
    public static class Data {

        @SerializedName("token")
        @Expose
        private String token;
        @SerializedName("user")
        @Expose
        private UserData user;

        public String getToken() {
            return token;
        }

        public UserData getUser() {
            return user;
        }
    }
}
