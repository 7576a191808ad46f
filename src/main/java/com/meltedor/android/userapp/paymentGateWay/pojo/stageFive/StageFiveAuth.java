package com.meltedor.android.userapp.paymentGateWay.pojo.stageFive;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.AuthPayerData;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.The3Ds;

/**
 * The authentication block of the gateway's authentication replies. It is the AuthPayerData block
 * (redirect, redirect HTML, 3-D Secure 1 data, version; Gson keys them by field name, the HTML by
 * "redirectHtml") plus the 3-D Secure 2 data under "3ds".
 */
public class StageFiveAuth extends AuthPayerData {

    @SerializedName("3ds")
    @Expose
    private The3Ds the3Ds;

    public The3Ds getThe3Ds() {
        return the3Ds;
    }

    public String getRedirectHtml() {
        return getRedirectHTML();
    }
}
