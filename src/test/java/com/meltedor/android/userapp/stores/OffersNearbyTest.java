/*
 * Follows the offers-nearby flow. The home drawer hides the item while no stores are listed; the
 * store list for a district must first show its rows and record their ids in App's static lists.
 * Then the drawer item opens the offers screen. Adding a product from one store sets the cart's
 * store. Adding a product from another store raises a dialog, and confirming it replaces the
 * cart's store. The cart table is then read through Room and emptied.
 */
package com.meltedor.android.userapp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.navigation.NavigationView;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.fragment.OffersNearbyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** J35: the on-sale products of the stores just listed, opened from the store list's drawer, go to the cart. */
public class OffersNearbyTest extends StoreScreens {

    @Test
    public void drawerOpensOffersOfTheListedStoresAndAddsToTheCart() {
        // These static lists outlive a single test; they are cleared so that the wait below sees
        // only the ids this run records.
        App.AllIdsShop.clear();
        App.AllNamesShop.clear();
        App.SelectedSuperMarket = null; // no store page opened yet
        // The home screen is built directly, not through open(...), only to read its drawer menu.
        NavigationView homeDrawer = Robolectric.buildActivity(AreaSelectorActivity.class).setup().get().findViewById(R.id.nav_view);
        assertFalse(homeDrawer.getMenu().findItem(R.id.nav_offers_nearby).isVisible()); // home lists no stores
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        RecyclerView list = a.findViewById(R.id.rv_market_list);
        // The drawer action is fired only after a row is shown and the store ids 1 and 2 are both
        // recorded, not on the first rendered row.
        waitFor(() -> row(list, "Sweet Corner") != null && App.AllIdsShop.containsAll(Arrays.asList(1, 2)));
        // performIdentifierAction runs the item's handler as a tap would; its effect is read back
        // as a started Intent.
        a.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_offers_nearby, 0);
        OffersNearbyFragment o = open(OffersNearbyFragment.class, started(OffersNearbyFragment.class));
        RecyclerView rows = o.findViewById(R.id.rv_market_list);
        waitFor(() -> row(rows, "Sweet Corner") != null && row(rows, "Fresh Market Al Sharq") != null);
        addOffer(rows, "Fresh Market Al Sharq", "Milk 1L");
        // After the first add, the cart is tied to that product's store.
        assertEquals("Fresh Market Al Sharq", new UserCart(o).getMarketName());
        addOffer(rows, "Sweet Corner", "Chocolate cake");
        // Confirming swaps the cart over to Sweet Corner's product.
        press(DialogInterface.BUTTON_POSITIVE); // the cart held another store's product
        // The cart file "CartDB" is opened a second time, with main-thread queries allowed, so the
        // test can read its rows directly.
        AppDatabase db = Room.databaseBuilder(app(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        assertEquals(201, db.TransactionsDao().getAll().get(0).id);
        assertEquals(2, new UserCart(o).getMarketId());
        assertEquals("Sweet Corner", new UserCart(o).getMarketName());
        // The table is emptied at the end, so no cart row is left behind for a later test.
        db.TransactionsDao().deleteAll();
    }

    /**
     * Each store row holds a nested list (R.id.chains) of its on-sale products; the helper waits
     * for the product's row there, then taps its add-to-cart icon.
     */
    private static void addOffer(RecyclerView rows, String store, String product) {
        RecyclerView items = row(rows, store).findViewById(R.id.chains);
        waitFor(() -> row(items, product) != null);
        row(items, product).findViewById(R.id.iv_add_to_cart).performClick();
    }
}
