/*
 * Holds one Customized under the key "customized". This gives Authentication its nesting:
 * redirect, then customized, then "3DS" holding The3Ds.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;

public class Redirect {
    private Customized customized;
    @SerializedName("customized")
    public Customized getCustomized() {
        return customized;
    }

    @SerializedName("customized")
    public void setCustomized(Customized customized) {
        this.customized = customized;
    }

    }
