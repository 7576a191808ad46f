/*
 * Card details: number, scheme and a nested Expiry, each reachable through a getter and setter.
 * Gson binds through the fields, and each field name equals its annotated key, so the JSON keys
 * are expiry, number and scheme.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

public class Card {
    /**
     * A nested object whose month and year are kept as strings.
     */
    private Expiry expiry;
    private String number;
    private String scheme;
    @SerializedName("expiry")
    public Expiry getExpiry() {
        return expiry;
    }

    @SerializedName("expiry")
    public void setExpiry(Expiry expiry) {
        this.expiry = expiry;
    }

    @SerializedName("number")
    public String getNumber() {
        return number;
    }

    @SerializedName("number")
    public void setNumber(String number) {
        this.number = number;
    }


    @SerializedName("scheme")
    public String getScheme() {
        return scheme;
    }

    @SerializedName("scheme")
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

}
