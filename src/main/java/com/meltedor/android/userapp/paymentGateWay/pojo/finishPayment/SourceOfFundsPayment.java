package com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The kind of funds the pay request uses, for example "CARD"; the card itself is on the session.
 */
public class SourceOfFundsPayment {

    @SerializedName("type")
    @Expose
    private String type;

    public SourceOfFundsPayment(String type) {
        this.type = type;
    }
}
