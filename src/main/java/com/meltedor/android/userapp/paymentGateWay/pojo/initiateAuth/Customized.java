/*
 * Wraps one The3Ds under the upper-case key "3DS", unlike the lower-case "3ds" that
 * AuthenticationPayment uses.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customized implements Serializable{

    @SerializedName("3DS")
    private The3Ds the3Ds;

    public The3Ds getThe3Ds() {
        return the3Ds;
    }

    public void setThe3Ds(The3Ds the3Ds) {
        this.the3Ds = the3Ds;
    }
}
