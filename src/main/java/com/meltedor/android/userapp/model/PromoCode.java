package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A coupon code held by the user, with its amount as text.
 */
public class PromoCode {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("amount")
    @Expose
    private String amount;

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }
}
