package com.meltedor.android.userapp.model.listener;

import com.meltedor.android.userapp.model.OrderResponse;

import java.util.List;

/**
 * Provide asynchronous callbacks for when order list has been asynchronously retrieved
 */
public interface IOrderListObserver {
    /**
     * Receives the fetched orders once the asynchronous order request completes.
     */
    void onOrderListReady(List<OrderResponse> result);
}
