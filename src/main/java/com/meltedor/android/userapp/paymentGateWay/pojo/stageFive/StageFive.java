package com.meltedor.android.userapp.paymentGateWay.pojo.stageFive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the authenticate-payer request; the app reads only its authentication block.
 */
public class StageFive {

    @SerializedName("authentication")
    @Expose
    private StageFiveAuth auth;

    public StageFiveAuth getAuth() {
        return auth;
    }
}
