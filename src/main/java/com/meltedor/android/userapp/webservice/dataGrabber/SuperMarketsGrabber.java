/*
 * Reads the market list already held in ModelController's model on a background thread and hands
 * it to the market-list observers on the main thread. No network request is made here.
 */
package com.meltedor.android.userapp.webservice.dataGrabber;

import android.os.AsyncTask;

import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.data.SuperMarketsResponseMain2;

import java.util.List;

public class SuperMarketsGrabber extends AsyncTask<Void, Void, List<SuperMarket>> {

    private String cityCode;

    public SuperMarketsGrabber(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    protected List<SuperMarket> doInBackground(Void... voids) {
        return ModelController.getInstance().getModel().getMarketList();
    }

    @Override
    protected void onPostExecute(List<SuperMarket> superMarkets) {
        ModelController.getInstance().notifyMarketListObservers(superMarkets);
    }

    /**
     * This overload is not the AsyncTask callback, so it runs only when called directly. It
     * notifies market, chain and chain-store observers in that order.
     */
    protected void onPostExecute(List<SuperMarket> superMarkets, List<SuperMarketsResponseMain2> chains, List<SuperMarket> chainStores, String fleetIdsString, Boolean isClose) {
        ModelController.getInstance().notifyMarketListObservers(superMarkets);
        ModelController.getInstance().notifyChainListObservers(chains, fleetIdsString, isClose);
        ModelController.getInstance().notifyChainStoresObservers(chainStores);
    }
}
