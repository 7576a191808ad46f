/*
 * Maps one store's shopping list, read and written with Gson: vendor id and name, a hold flag and
 * the product items. is_hold is a Boolean, so it is null when the key is absent.
 */
package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.model.data.Product;

import java.util.List;

/**
 * The products a user listed from one store. Held lists (is_hold true) are not shown.
 */
public class ShoppingList {

    @SerializedName("vendor_id")
    @Expose
    private Integer vendor_id;
    @SerializedName("vendor_name")
    @Expose
    private String vendor_name;
    @SerializedName("is_hold")
    @Expose
    private Boolean is_hold;
    @SerializedName("items")
    @Expose
    private List<Product> items;

    public Integer getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(Integer vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    /**
     * Returns null, true or false; unboxing null in an if throws, so
     * Boolean.TRUE.equals(isIs_hold()) treats a missing flag as false.
     */
    public Boolean isIs_hold() {
        return is_hold;
    }

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }
}
