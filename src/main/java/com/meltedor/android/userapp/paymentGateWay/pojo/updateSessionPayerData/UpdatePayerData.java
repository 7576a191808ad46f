package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.Session;

/**
 * Reply of the session update with the card: the session and its source of funds.
 */
public class UpdatePayerData {

    @SerializedName("session")
    @Expose
    private Session session;
    @SerializedName("sourceOfFunds")
    @Expose
    private SourceOfFunds sourceOfFunds;

    public Session getSession() {
        return session;
    }

    public SourceOfFunds getSourceOfFunds() {
        return sourceOfFunds;
    }
}
