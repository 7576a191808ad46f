/*
 * Holds a single account type string for Gson, nested in OrderAuth as valueTransfer. The value is
 * stored as given, with no checks.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class ValueTransfer {

    private String accountType;

    /**
     * @return The accountType
     */
    @SerializedName("accountType")
    public String getAccountType() {
        return accountType;
    }

    /**
     * @param accountType The accountType
     */
    @SerializedName("accountType")
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }


}
