package com.meltedor.android.userapp.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StorePageTest extends JobTest {
    static MarketDataActivity openStore(int id, String destination) {
        Model model = ModelController.getInstance().getModel();
        ModelController.getInstance().requestVendorList("", "", "", 1, destination);
        waitFor(() -> model.getMarket(id).getMarketName() != null || model.getChainStore(id).getMarketName() != null);
        SuperMarket m = model.getMarket(id).getMarketName() != null ? model.getMarket(id) : model.getChainStore(id);
        App.CLICKED_SHOP = m.getMarketName();
        App.CLICKED_SHOP_ID = m.getId();
        App.SelectedSuperMarket = m;
        App.accept_coupons = m.isAccept_coupons();
        MarketDataActivity a = Robolectric.buildActivity(MarketDataActivity.class,
                new Intent().putExtra(DataExchangeParam.ARG_MARKET_ID, id)).setup().get();
        return a;
    }

    @Test
    public void storePage() {
        MarketDataActivity a = openStore(1, "31.26,32.30");
        RecyclerView cats = a.findViewById(R.id.rv_category_list);
        waitFor(() -> cats.getAdapter().getItemCount() > 0);
        RecyclerView pop = a.findViewById(R.id.rv_products_list);
        waitFor(() -> pop.getAdapter().getItemCount() > 0);
        System.out.println("NAME " + ((TextView) a.findViewById(R.id.vendorName)).getText() + " cats=" + cats.getAdapter().getItemCount()
            + " pop=" + pop.getAdapter().getItemCount());
    }
}
