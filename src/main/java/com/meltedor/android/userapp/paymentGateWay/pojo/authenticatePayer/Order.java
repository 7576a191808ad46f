package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The order amount and currency sent to the gateway, both as text (amount like "150.0").
 */
public class Order {

    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("currency")
    @Expose
    private String currency;

    public Order(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }
}
