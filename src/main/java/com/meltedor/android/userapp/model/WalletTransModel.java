package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of wallet/wallet_transaction/{id}: the user's wallet history; Status 1 when there is one.
 */
public class WalletTransModel {

    @SerializedName("Status")
    @Expose
    private int status;
    @SerializedName("Data")
    @Expose
    private List<Wallet_Transactions> data;

    public int getStatus() {
        return status;
    }

    public List<Wallet_Transactions> getData() {
        return data;
    }
}
