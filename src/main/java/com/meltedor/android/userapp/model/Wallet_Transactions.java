package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallet movement: the amount as text, its sign ("+" credit, otherwise debit) and its date.
 */
public class Wallet_Transactions {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("sign")
    @Expose
    private String sign;
    @SerializedName("date")
    @Expose
    private String date;

    public String getValue() {
        return value;
    }

    public String getSign() {
        return sign;
    }

    public String getDate() {
        return date;
    }
}
