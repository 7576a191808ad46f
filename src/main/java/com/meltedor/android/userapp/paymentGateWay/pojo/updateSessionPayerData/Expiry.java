package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData;

/**
 * A card's expiry month and year as typed, kept as text; the same block as the initiateAuth
 * Expiry (keys month, year).
 */
public class Expiry extends com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Expiry {

    public Expiry(String month, String year) {
        super(month, year);
    }
}
