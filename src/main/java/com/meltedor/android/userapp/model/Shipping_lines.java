package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The shipping line of an order being placed; its total is the delivery fee as a decimal string.
 */
public class Shipping_lines {

    @SerializedName("method_id")
    @Expose
    private String method_id;
    @SerializedName("method_title")
    @Expose
    private String method_title;
    @SerializedName("total")
    @Expose
    private String total;

    public void setMethod_id(String method_id) {
        this.method_id = method_id;
    }

    public void setMethod_title(String method_title) {
        this.method_title = method_title;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
