/*
 * Serializable holder for two status strings, veResEnrolled and paResStatus, kept inside
 * AuthPayerData. Each field has its own key annotation, so the accessors carry none. Neither value
 * is checked or limited to a fixed set.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class The3Ds1 implements Serializable {

    @SerializedName("veResEnrolled")
    private String veResEnrolled;

    @SerializedName("paResStatus")
    private String paResStatus;

    /**
     * @return The paResStatus
     */
    public String getPaResStatus() {
        return paResStatus;
    }

    /**
     * @param paResStatus The paResStatus
     */
    public void setPaResStatus(String paResStatus) {
        this.paResStatus = paResStatus;
    }

    /**
     * @return The veResEnrolled
     */
    public String getVeResEnrolled() {
        return veResEnrolled;
    }

    /**
     * @param veResEnrolled The veResEnrolled
     */
    public void setVeResEnrolled(String veResEnrolled) {
        this.veResEnrolled = veResEnrolled;
    }

}
