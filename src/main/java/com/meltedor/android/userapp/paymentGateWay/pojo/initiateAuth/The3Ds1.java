/*
 * Holds one string, veResEnrolled, under the JSON key of the same name. A different The3Ds1 class
 * in the authenticatePayer package serves AuthenticationPayment.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

public class The3Ds1 {
    private String veResEnrolled;

    @SerializedName("veResEnrolled")
    public String getVeResEnrolled() { return veResEnrolled; }

    @SerializedName("veResEnrolled")
    public void setVeResEnrolled(String veResEnrolled) { this.veResEnrolled = veResEnrolled; }
}
