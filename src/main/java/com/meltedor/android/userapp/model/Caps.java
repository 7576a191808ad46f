/*
 * Carries a single "customer" capability flag parsed by Gson.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Caps  implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized Caps readable after compatible changes
     * to the class.
     */
    private final static long serialVersionUID = 518998501616751762L;
    @SerializedName("customer")
    @Expose
    private Boolean customer;

    /**
     * Boxed Boolean, so an absent key gives null, and unboxing it into a boolean throws
     * NullPointerException.
     */
    public Boolean getCustomer() {
        return customer;
    }

    public void setCustomer(Boolean customer) {
        this.customer = customer;
    }
}
