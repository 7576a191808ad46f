/*
 * Callback with no data that signals market data is ready.
 */
package com.meltedor.android.userapp.model.listener;

public interface IMarketDataObserver {
    void onMarketDataReady();
}
