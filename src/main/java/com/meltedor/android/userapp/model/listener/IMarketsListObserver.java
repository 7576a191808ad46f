/*
 * Observer for market results: whole lists, one market by id, chain stores, chain lists with a
 * chain id and flag, and a failure signal. Implementers must provide all six methods.
 */
package com.meltedor.android.userapp.model.listener;

import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain2;

import java.util.List;

/**
 * Provide asynchronous callbacks for when market list has
 * been asynchronously retrieved
 */
public interface IMarketsListObserver {

    void onMarketListChanged();
    void onGetMarketById(SuperMarket market);
    void onMarketListReady(List<SuperMarket> result);
    void failedToGetMarkets();
    void onChainStoresReady(List<SuperMarket> storeList);
    /**
     * Because enabled is a boxed Boolean, it may arrive as null.
     */
    void onMarketChainsReady(List<SuperMarketsResponseMain2> markets, String chainID, Boolean enabled);
}
