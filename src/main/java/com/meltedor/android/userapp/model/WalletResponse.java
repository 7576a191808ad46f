/*
 * Wallet reply read by Gson: "Data" holds a Wallet_Points and "Status" an Integer code. data
 * starts as an empty Wallet_Points, so getData is non-null when the key is missing, whereas status
 * stays null then.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletResponse {

    @SerializedName("Data")
    @Expose
    private Wallet_Points data = new Wallet_Points();

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Wallet_Points getData() {
        return data;
    }

    public void setData(Wallet_Points data) {
        this.data = data;
    }

    @SerializedName("Status")
    @Expose
    private Integer status;
}
