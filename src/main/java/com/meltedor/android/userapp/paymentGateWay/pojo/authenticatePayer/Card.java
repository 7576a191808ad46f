/*
 * Groups an expiry, a card number and a scheme name for Gson, reusing the Expiry type from the
 * initiateAuth package. The number is kept exactly as given; nothing here checks or formats it.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Expiry;

public class Card {

    /**
     * Expiry is defined in initiateAuth, so changes there change this JSON as well.
     */
    private Expiry expiry;
    private String number;
    /**
     * Free string; no fixed set of values is enforced.
     */
    private String scheme;

    /**
     * @return The expiry
     */
    @SerializedName("expiry")
    public Expiry getExpiry() {
        return expiry;
    }

    /**
     * @param expiry The expiry
     */
    @SerializedName("expiry")
    public void setExpiry(Expiry expiry) {
        this.expiry = expiry;
    }

    /**
     * @return The number
     */
    @SerializedName("number")
    public String getNumber() {
        return number;
    }

    /**
     * @param number The number
     */
    @SerializedName("number")
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @return The scheme
     */
    @SerializedName("scheme")
    public String getScheme() {
        return scheme;
    }

    /**
     * @param scheme The scheme
     */
    @SerializedName("scheme")
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }


}
