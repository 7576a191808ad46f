package com.meltedor.android.userapp.stores;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.navigation.NavigationView;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.fragment.OffersNearbyFragment;

import org.junit.Test;

/** J35: the on-sale products of the stores just listed, opened from the store list's drawer, go to the cart. */
public class OffersNearbyTest extends StoreScreens {

    @Test
    public void drawerOpensOffersOfTheListedStoresAndAddsToTheCart() {
        App.AllIdsShop.clear();
        App.AllNamesShop.clear();
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        RecyclerView list = a.findViewById(R.id.rv_market_list);
        waitFor(() -> row(list, "Sweet Corner") != null && App.AllIdsShop.contains(2));
        App.SelectedSuperMarket = ModelController.getInstance().getModel().getMarket(2); // the store opened last
        a.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_offers_nearby, 0);
        OffersNearbyFragment o = open(OffersNearbyFragment.class, started(OffersNearbyFragment.class));
        RecyclerView rows = o.findViewById(R.id.rv_market_list);
        waitFor(() -> row(rows, "Sweet Corner") != null);
        RecyclerView sweets = row(rows, "Sweet Corner").findViewById(R.id.chains);
        waitFor(() -> row(sweets, "Chocolate cake") != null);
        row(sweets, "Chocolate cake").findViewById(R.id.iv_add_to_cart).performClick();
        AppDatabase db = Room.databaseBuilder(app(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        assertEquals(201, db.TransactionsDao().getAll().get(0).id);
        assertEquals(2, new UserCart(o).getMarketId());
        db.TransactionsDao().deleteAll();
    }
}
