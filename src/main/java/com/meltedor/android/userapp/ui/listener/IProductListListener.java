package com.meltedor.android.userapp.ui.listener;

import com.meltedor.android.userapp.model.data.Product;

/**
 * Receives the add-to-cart and show-details actions of a product list row.
 */
public interface IProductListListener {
    void addToCart(Product product);

    void showProductDetails(Product product);
}
