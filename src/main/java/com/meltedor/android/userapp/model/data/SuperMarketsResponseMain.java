/*
 * Top-level JSON body that holds the store chains under "storeChains" and the stores under
 * "stores".
 */
package com.meltedor.android.userapp.model.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuperMarketsResponseMain {

    /**
     * Both lists start empty, so a missing key yields an empty list rather than null, though the
     * setters can still store null.
     */
    @SerializedName("storeChains")
    @Expose
    private List<SuperMarketsResponseMain2> chain = new ArrayList<SuperMarketsResponseMain2>();

    @SerializedName("stores")
    @Expose
    private List<SuperMarket> stores = new ArrayList<>();

    public List<SuperMarketsResponseMain2> getChain() {
        return chain;
    }

    public void setChain(List<SuperMarketsResponseMain2> chain) {
        this.chain = chain;
    }

    /**
     * The "allstores" accessors read and write the stores field.
     */
    public List<SuperMarket> getAllstores() {
        return stores;
    }

    public void setAllstores(List<SuperMarket> allstores) {
        this.stores = allstores;
    }
}
