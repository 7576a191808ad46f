package com.meltedor.android.userapp.model.listener;

import com.meltedor.android.userapp.model.data.Product;

import java.util.List;

/**
 * Provide asynchronous callbacks
 * for when product list has been asynchronously retrieved
 */
public interface IProductListObserver {
    /**
     * Receives the fetched products once the asynchronous product request finishes.
     */
    void onProductListReady(List<Product> result);
}
