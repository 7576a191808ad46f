/*
 * Holds one store chain read from JSON: its name, numeric id, open flag and a ChainInside value.
 * The constructor fills only the name and the ChainInside value, so id stays 0 and isOpen stays
 * false until a setter or deserialization sets them.
 */
package com.meltedor.android.userapp.model.Chains;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChainModelResponse {
    @Expose
    @SerializedName("name")
    String chainName;
    @Expose
    @SerializedName("id")
    int id;
    @Expose
    @SerializedName("isOpen")
    boolean isOpen;

    /**
     * Unlike the three fields above, this field carries no Gson annotations.
     */
    private ChainInside chainMarkets ;

    public ChainModelResponse(String name, ChainInside chainMarkets) {
        this.chainName = name;
        this.chainMarkets = chainMarkets;
    }

    /**
     * Returns the stored chain name whatever argument is passed.
     */
    public String getChainName(String s) {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public ChainInside getChainMarkets() {
        return chainMarkets;
    }

    public void setChainMarkets(ChainInside chainMarkets) {
        this.chainMarkets = chainMarkets;
    }
}
