/*
 * Callback that receives one market looked up by id.
 */
package com.meltedor.android.userapp.model.listener;

import com.meltedor.android.userapp.model.data.SuperMarket;

public interface ISingleMarketObserver {
    void onGetSingleMarketById(SuperMarket market);
}
