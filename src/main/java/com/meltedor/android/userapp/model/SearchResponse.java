package com.meltedor.android.userapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.model.data.Product;

import java.util.List;

/**
 * Reply of product_query: the store's products that match the search text.
 */
public class SearchResponse {

    @SerializedName("product_list")
    @Expose
    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }
}
