package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The payer's source of funds on the gateway session: its type ("CARD") and the card provided.
 */
public class SourceOfFunds {

    @SerializedName("provided")
    @Expose
    private Provided provided;
    @SerializedName("type")
    @Expose
    private String type;

    public SourceOfFunds(Provided provided, String type) {
        this.provided = provided;
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
