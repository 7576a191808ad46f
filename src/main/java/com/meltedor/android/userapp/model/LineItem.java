package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One product line of an order being placed. Written only; fields left unset are left out of the
 * JSON.
 */
public class LineItem {

    @SerializedName("product_id")
    @Expose
    private Integer productId;
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("variation_id")
    @Expose
    private Integer variation;
    @SerializedName("meta_data")
    @Expose
    private List<SmallMetaDatum> metaData;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setVariation(int variation) {
        this.variation = variation;
    }

    public void setMetaData(List<SmallMetaDatum> metaData) {
        this.metaData = metaData;
    }
}
