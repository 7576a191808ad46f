/*
 * Gson fills a chain from the lowercase keys name, isOpen and data, unlike the capitalised Data of
 * the outer replies; the setters also let code put a chain together by hand.
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store chain: its name, whether it is open, and its branch stores.
 */
public class SuperMarketsResponseMain2 {

    @SerializedName("name")
    @Expose
    private String chainName;
    /**
     * A boxed Boolean, so a missing isOpen gives null, and unboxing that into a boolean throws.
     */
    @SerializedName("isOpen")
    @Expose
    private Boolean open;
    @SerializedName("data")
    @Expose
    private List<SuperMarket> data;

    public String getChainName() {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public List<SuperMarket> getData() {
        return data;
    }

    public void setData(List<SuperMarket> data) {
        this.data = data;
    }
}
