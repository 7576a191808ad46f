/*
 * Checks the rules the store jobs rest on by driving the same screens. It covers which taps on a
 * product card add to the cart and which do nothing, how a repeat add merges into one line, how
 * closed and one-category stores behave, that the heart needs a signed-in user, and what View all
 * lists. To show that a tap had no effect, a test checks both the stored cart and the queue of
 * started activities.
 */
package com.meltedor.android.userapp.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.activity.ProductsActivity;
import com.meltedor.android.userapp.ui.activity.SubCategoryActivity;
import com.meltedor.android.userapp.ui.fragment.ProductsViewAll;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules the store jobs rest on: which product taps add, one cart line per product, closed stores, one-category stores, sign-in for favourites. */
public class StoreRulesTest extends StoreFlow {
    /**
     * Waits until the list's adapter has at least one row, then returns the same list so a row
     * lookup can chain on it.
     */
    private RecyclerView waitRows(RecyclerView list) {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Robolectric's getNextStartedActivity takes the next queued start off the queue, so null
     * means no screen start is left waiting to be read.
     */
    private static boolean nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
    }

    @Test
    public void cardsAddOnlyInStockSimpleProductsAndAgainRaisesTheLinesQuantity() {
        MarketDataActivity store = openStore(1, PORT_SAID);
        row(waitRows(store.findViewById(R.id.rv_offers_list)), "White cheese").findViewById(R.id.iv_add_to_cart).performClick();
        follow(ProductDetailsActivity.class); // a variable product opens its details instead
        row(store.findViewById(R.id.rv_category_list), "Dairy").performClick();
        row(follow(SubCategoryActivity.class).findViewById(R.id.rv_market_list), "Milk & yoghurt").performClick();
        RecyclerView list = waitRows(follow(ProductsActivity.class).findViewById(R.id.rv_market_list));

        View yoghurt = row(list, "Yoghurt 4 pack");
        // The availability banner is visible, marking the yoghurt as out of stock; after that,
        // neither its add icon nor the card itself may act.
        assertEquals(View.VISIBLE, yoghurt.findViewById(R.id.available_continer).getVisibility());
        yoghurt.findViewById(R.id.iv_add_to_cart).performClick();
        yoghurt.performClick();
        assertTrue(cart().isEmpty());
        assertTrue(nothingStarted());

        // Two adds of the same simple product merge into one line with quantity 2 rather than two
        // lines.
        row(list, "Milk 1L").findViewById(R.id.iv_add_to_cart).performClick();
        row(list, "Milk 1L").findViewById(R.id.iv_add_to_cart).performClick();
        assertEquals(1, cart().size());
        assertEquals(2, cart().get(0).quantity);
        // With store 1's fee of 10 and Milk 1L at 22 a unit, the total is 10 + 44 = 54.
        assertEquals(10 + 2 * 22, new UserCart(list.getContext()).getTotalPrice(), 0.001); // delivery fee, then each unit
    }

    @Test
    public void aClosedStoresProductsShowClosedAndIgnoreTaps() {
        // Store 3 in Al Zohour is closed, so its page shows the closed_now text.
        MarketDataActivity store = openStore(3, ZOHOUR);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.closed_now), ((TextView) store.findViewById(R.id.openorno)).getText().toString());
        View bananas = row(waitRows(store.findViewById(R.id.rv_offers_list)), "Bananas 1 kg");
        // Each product of a closed store carries the closed mark, and taps on it neither add to
        // the cart nor open details.
        assertEquals(View.VISIBLE, bananas.findViewById(R.id.closed_product).getVisibility());
        bananas.findViewById(R.id.iv_add_to_cart).performClick();
        bananas.performClick();
        assertTrue(cart().isEmpty());
        assertTrue(nothingStarted());
    }

    @Test
    public void aStoreWithOneCategoryListsItsSubCategoriesWhichOpenTheirProducts() {
        // Store 4 has one category, so its category list shows that category's sub-categories, and
        // a tap goes straight to ProductsActivity.
        MarketDataActivity store = openStore(4, ISMAILIA);
        assertEquals(Arrays.asList("Milk & butter"), names(store.findViewById(R.id.rv_category_list)));
        row(store.findViewById(R.id.rv_category_list), "Milk & butter").performClick();
        RecyclerView list = waitRows(follow(ProductsActivity.class).findViewById(R.id.rv_market_list));
        assertEquals(Arrays.asList("Milk 1L", "Butter 200 g"), names(list));
    }

    @Test
    public void aStoreWithoutReviewsShowsTheEmptyRatingsNote() {
        // Store 4 has no reviews, so opening its ratings shows the empty note.
        MarketDataActivity store = openStore(4, ISMAILIA);
        store.findViewById(R.id.rating_container).performClick();
        assertEquals(View.VISIBLE, store.findViewById(R.id.empty_rating).getVisibility());
    }

    @Test
    public void theHeartWhileSignedOutOnlyAsksToSignIn() {
        // Clearing the model's user makes the heart tap a signed-out one, which shows the sign-in
        // toast and leaves the favourite unset.
        ModelController.getInstance().getModel().setUser(null);
        MarketDataActivity store = openStore(2, PORT_SAID);
        store.findViewById(R.id.favourite).performClick();
        assertEquals("عليك تسجيل الدخول أولا", ShadowToast.getTextOfLatestToast());
        assertFalse(App.SelectedSuperMarket.isFavourite());
    }

    @Test
    public void viewAllListsTheStoresRowUnderItsTitle() {
        MarketDataActivity store = openStore(1, PORT_SAID);
        // The featured rows are awaited first, since View all lists that same row of products
        // under its title.
        waitRows(store.findViewById(R.id.rv_products_list));
        store.findViewById(R.id.viewall_products).performClick();
        ProductsViewAll all = follow(ProductsViewAll.class);
        assertEquals("Popular products", ((TextView) all.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Milk 1L", "Bread rolls 6 pcs"), names(all.findViewById(R.id.rv_market_list)));
        // Adding from the View all list works as on the store page: product 104 goes in, and the
        // cart's store is 1.
        row(all.findViewById(R.id.rv_market_list), "Bread rolls 6 pcs").findViewById(R.id.iv_add_to_cart).performClick();
        assertEquals(104, cart().get(0).id);
        assertEquals(1, new UserCart(all).getMarketId());
    }
}
