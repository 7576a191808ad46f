/*
 * Holds the "wallet_points" value as a string, so callers must parse it for any arithmetic; it is
 * null when the key is absent.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wallet_Points {

    @SerializedName("wallet_points")
    @Expose
    private String wallet_points;

    public String getWallet_points() {
        return wallet_points;
    }

    public void setWallet_points(String wallet_points) {
        this.wallet_points = wallet_points;
    }
}
