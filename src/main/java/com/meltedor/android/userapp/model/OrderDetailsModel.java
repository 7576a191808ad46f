package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product line of a placed order as the server returns it. Price and subtotal are decimal
 * strings.
 */
public class OrderDetailsModel {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("quantity")
    @Expose
    private int quantity;
    @SerializedName("subtotal")
    @Expose
    private String subtotal;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSubtotal() {
        return subtotal;
    }
}
