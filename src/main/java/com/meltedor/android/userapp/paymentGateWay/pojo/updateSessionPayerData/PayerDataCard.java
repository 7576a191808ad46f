/*
 * Gson writes these card fields under sourceOfFunds.provided.card once a caller has set them one
 * by one, wrapped the card in Provided, wrapped that in SourceOfFunds, and put it on a
 * PayerDataBody. No getters exist, so the object is only ever written out.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The card data put on the gateway session: number, expiry, security code and whether to store
 * it.
 */
public class PayerDataCard {

    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("expiry")
    @Expose
    private Expiry expiry;
    @SerializedName("securityCode")
    @Expose
    private String securityCode;
    /**
     * The flag is kept as text, not a boolean, so Gson writes whatever string the caller sets,
     * quoted.
     */
    @SerializedName("storedOnFile")
    @Expose
    private String storedOnFile;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExpiry(Expiry expiry) {
        this.expiry = expiry;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setStoredOnFile(String storedOnFile) {
        this.storedOnFile = storedOnFile;
    }
}
