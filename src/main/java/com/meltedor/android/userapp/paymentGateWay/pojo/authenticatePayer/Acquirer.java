/*
 * Holds one merchant identifier for Gson. Gson reads and writes the private field under its own
 * name, and the annotations on the getter and setter do not change that key.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class Acquirer {

    private String merchantID;

    /**
     * @return The merchantID
     */
    @SerializedName("merchantId")
    public String getMerchantID() {
        return merchantID;
    }

    /**
     * @param merchantID The merchantId
     */
    @SerializedName("merchantId")
    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }


}
