package com.meltedor.android.userapp.webservice.dataGrabber;

import android.os.AsyncTask;
import android.util.Log;

import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a store's products on sale into the store, then tells the market data observers that the
 * store page is ready. A failed request leaves the store with no offers.
 */
public class OffersGrabber extends AsyncTask<Void, Void, List<Product>> {
    private final SuperMarket market;

    public OffersGrabber(SuperMarket market) {
        this.market = market;
    }

    @Override
    protected List<Product> doInBackground(Void... voids) {
        StoreAPIInterface sai = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        try {
            return sai.getShopOffers(true, String.valueOf(market.getId()), "publish").execute().body();
        } catch (IOException e) {
            Log.e("OffersGrabber", "Failed to get the store offers", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Product> offers) {
        market.setOffers(offers != null ? offers : new ArrayList<>());
        ModelController.getInstance().marketInfoReady(market);
    }
}
