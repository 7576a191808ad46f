package com.meltedor.android.userapp.ui.listener;

import com.meltedor.android.userapp.model.data.SuperMarket;

/**
 * Told which market of a market list was tapped.
 */
public interface IMarketListListener {
    void onItemClick(SuperMarket market);
}
