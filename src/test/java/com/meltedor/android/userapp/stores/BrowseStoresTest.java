/*
 * Covers the home screen's store list for a chosen area and category. Each test opens MainActivity
 * with the intent from home(...), waits for the area stores and the chain row to load, then checks
 * badges, filters, taps and the dialogs a tap may raise. Server state is changed through
 * admin(...), and the tests that move or flag a store put the old values back in a finally block
 * so later tests start from the seeded data. The cart database and the signed-in user are cleared
 * the same way.
 */
package com.meltedor.android.userapp.stores;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.function.Predicate;

/** J05: the stores serving the chosen area and category, from the home's category tile. */
public class BrowseStoresTest extends StoreScreens {

    @Test
    public void listsTheAreaStoresAndOpensAClosedOneAfterConfirming() {
        // The last argument to home is the category, and 0 means all stores.
        MainActivity a = open(MainActivity.class, home("Al Zohour", "الزهور", 0));
        // rv_market_list holds the area's stores, and recycler1 holds the chain stores.
        RecyclerView list = a.findViewById(R.id.rv_market_list), chains = a.findViewById(R.id.recycler1);
        waitFor(() -> row(list, "Green Grocer") != null && row(chains, "Fresh Market") != null);
        View grocer = row(list, "Green Grocer");
        // The fee text is the price2 format filled with the store's fee, 5 here.
        assertEquals(a.getString(R.string.price2, "5"), ((TextView) grocer.findViewById(R.id.delivery_fees)).getText().toString());
        assertEquals(View.VISIBLE, grocer.findViewById(R.id.closed).getVisibility());
        assertNotNull(find(chains, "Fresh Market Al Sharq"));
        assertNull(row(list, "Sweet Corner")); // does not deliver to Al Zohour
        // Green Grocer is closed, so a tap first shows an alert naming it, and only the positive
        // button opens the store.
        grocer.performClick();
        assertTrue(((TextView) alert().findViewById(android.R.id.message)).getText().toString().contains("Green Grocer"));
        press(BUTTON_POSITIVE);
        // The started screen gets the store id, 3 for Green Grocer, and the app records the store
        // and its shipping fee in App globals.
        assertEquals(3, started(MarketDataActivity.class).getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        assertEquals("Green Grocer", App.SelectedSuperMarket.getMarketName());
        assertEquals("5", App.CurrentShopShipping);
    }

    @Test
    public void aCategoryWithNoStoresStopsTheSpinnerAndSaysSo() throws Exception {
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        waitFor(() -> row(a.findViewById(R.id.rv_market_list), "Sweet Corner") != null);
        admin("admin/stores/2?city=Ismailia"); // Sweet Corner, the only dessert shop, leaves Port Said
        // The store is moved back in finally, even if an assertion fails, so other tests still
        // find it in Port Said.
        try {
            a.change_category(2); // Desserts (0 is all stores)
            // The spinner stopping marks the end of the empty category's load, and only then is
            // the no-stores view checked.
            waitFor(() -> !a.<SwipeRefreshLayout>findViewById(R.id.swipe_layout_main).isRefreshing());
            assertEquals(View.VISIBLE, a.findViewById(R.id.no_markets).getVisibility());
        } finally {
            // The city is URL-encoded because it holds a space and Arabic text.
            admin("admin/stores/2?city=" + URLEncoder.encode("Port Said-بورسعيد", "UTF-8"));
        }
    }

    @Test
    public void quickFilterMatchesPartOfANameAndCloseRestoresTheList() {
        App.SelectedSuperMarket = null; // no store opened yet
        MainActivity a = open(MainActivity.class, home("Al Zohour", "الزهور", 0));
        RecyclerView list = a.findViewById(R.id.rv_market_list);
        waitFor(() -> row(list, "Green Grocer") != null);
        EditText q = a.findViewById(R.id.filter_edittext);
        // "GROC" matches Green Grocer regardless of case, and an active filter hides the chain
        // row.
        q.setText("GROC");
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.recycler1).getVisibility());
        // Changing the text alone filters again, without the search action; "bakery" matches
        // nothing, so the no-stores view shows.
        q.setText("bakery");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_markets).getVisibility());
        // Close clears the filter, bringing back the one area store and the chain row.
        a.findViewById(R.id.close).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.no_markets).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler1).getVisibility());
    }

    @Test
    public void tapOpensAnOpenStoreAndAsksFirstWhenBusyOnHoldOrBranched() throws Exception {
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        RecyclerView list = a.findViewById(R.id.rv_market_list);
        waitFor(() -> row(list, "Sweet Corner") != null);
        View sweet = row(list, "Sweet Corner");
        // Sweet Corner delivers free, so the free label stands in place of a fee, and because it
        // is open it shows no closed badge.
        assertEquals(a.getString(R.string.free), ((TextView) sweet.findViewById(R.id.delivery_fees)).getText().toString());
        assertEquals(View.GONE, sweet.findViewById(R.id.closed).getVisibility());
        // An open store with no flags opens at once, with id 2.
        sweet.performClick();
        assertEquals(2, started(MarketDataActivity.class).getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        try {
            // Each reload sets one flag on store 2 and waits until the refreshed list shows it
            // before the next tap.
            reload(a, "is_busy=true", SuperMarket::isBusy);
            row(list, "Sweet Corner").performClick();
            // A busy store asks first, and confirming still opens it.
            assertNotNull(find(alert().getWindow().getDecorView(), "المتجر مشغول"));
            press(BUTTON_POSITIVE);
            assertNotNull(started(MarketDataActivity.class));
            reload(a, "on_hold=true", SuperMarket::isOnHold);
            row(list, "Sweet Corner").performClick();
            // A store on hold shows a dialog with an image and opens nothing.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.container_image));
            assertNull(started(MarketDataActivity.class));
            reload(a, "has_branches=true", SuperMarket::isHasBranches);
            // A store with branches shows a dialog titled with that store's name.
            row(list, "Sweet Corner").performClick();
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
            assertEquals("Branches of Sweet Corner", title.getText().toString());
        } finally {
            // Every flag set above is cleared again, even on failure.
            admin("admin/stores/2?is_busy=false&on_hold=false&has_branches=false");
        }
    }

    /**
     * Sets the given state on store 2 through admin, refreshes the home list, and waits until the
     * model's market list holds a store matching p, so the next tap sees the new state.
     */
    private static void reload(MainActivity a, String state, Predicate<SuperMarket> p) throws Exception {
        admin("admin/stores/2?" + state);
        a.onRefresh();
        waitFor(() -> ModelController.getInstance().getModel().getMarketList().stream().anyMatch(p));
    }

    @Test
    public void cartBarCountsTheCartRowsAndOpensTheCart() {
        // Opens the cart database directly; main-thread queries are allowed because the test calls
        // the DAO on the main thread.
        AppDatabase db = Room.databaseBuilder(app(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();
        // The table is emptied first, so the badge counts only the two rows inserted below.
        db.TransactionsDao().deleteAll();
        CartItem x = new CartItem(), y = new CartItem();
        x.id = 101;
        y.id = 102;
        db.TransactionsDao().insertAll(x, y);
        try {
            MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
            TextView count = a.findViewById(R.id.count_cart);
            // The badge shows the number of cart rows, here 2.
            assertEquals("2", count.getText().toString());
            assertEquals(View.VISIBLE, count.getVisibility());
            a.findViewById(R.id.cart_container).performClick();
            // Opening the cart from home passes WhichActivity = From_Main.
            assertEquals("From_Main", started(CartActivity.class).getStringExtra("WhichActivity"));
        } finally {
            // The rows are deleted again, so later tests start with an empty cart.
            db.TransactionsDao().deleteAll();
        }
    }

    @Test
    public void drawerShowsTheSignedInUsersWallet() throws Exception {
        // A stub user is signed in and its data requested; its id is needed next to set the
        // wallet.
        System.setProperty("stub.user", "stores-i7|Store Tester|stores@example.com|+201000000077");
        FirebaseAuth.getInstance().signInStubUser();
        ModelController.getInstance().requestUserData("stub-token:stores-i7");
        waitFor(() -> ModelController.getInstance().getModel().getUser() != null);
        admin("admin/customers/" + ModelController.getInstance().getModel().getUser().getId() + "?wallet=12.5");
        try {
            MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
            a.findViewById(R.id.menu).performClick();
            TextView w = a.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_wallet).getActionView().findViewById(R.id.text);
            // The drawer's wallet item shows the 12.5 balance with two decimals, 12.50, followed
            // by the currency, and is awaited because the value arrives later.
            waitFor(() -> w.getText().toString().equals("12.50 " + a.getString(R.string.egp)));
            assertFalse(a.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(R.id.nav_shopping_list).isVisible()); // a home item
        } finally {
            // Clearing the user, signing out and removing the stub property let later tests run
            // signed out.
            ModelController.getInstance().getModel().setUser(null);
            FirebaseAuth.getInstance().signOut();
            System.clearProperty("stub.user");
        }
    }

    @Test
    public void offlineShowsRetry() {
        // Both the default network flag and the active network info are cleared, so the device
        // reads as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        // With no network, the home screen shows the retry view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_connection).getVisibility());
    }
}
