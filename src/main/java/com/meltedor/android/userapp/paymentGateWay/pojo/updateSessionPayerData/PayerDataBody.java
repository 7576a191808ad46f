package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the session update that puts the payer's card on the gateway session.
 */
public class PayerDataBody {

    @SerializedName("sourceOfFunds")
    @Expose
    private SourceOfFunds sourceOfFunds;

    public void setSourceOfFunds(SourceOfFunds sourceOfFunds) {
        this.sourceOfFunds = sourceOfFunds;
    }
}
