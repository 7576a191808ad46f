package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A gateway order: amount as text, currency code and the app-made order id. Unset values are left
 * out of the JSON.
 */
public class SessionOrder {

    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("id")
    @Expose
    private String id;

    public SessionOrder(String currency) {
        this.currency = currency;
    }

    public SessionOrder(String amount, String currency, String id) {
        this.amount = amount;
        this.currency = currency;
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }
}
