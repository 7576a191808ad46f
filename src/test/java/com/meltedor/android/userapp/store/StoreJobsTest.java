/*
 * Drives each store job through the app's own screens. A test opens a store page with openStore,
 * taps rows found by their visible name, follows the screen each tap starts, and asserts on the
 * lists once their adapters fill. Cart checks read the saved cart lines through cart() and the
 * cart header through UserCart, so a test sees what the app stored, not only what it drew. Tests
 * share app-wide state such as App.SelectedSuperMarket, the signed-in user and the cart, and later
 * steps of a test read what earlier steps set.
 */
package com.meltedor.android.userapp.store;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.activity.ProductsActivity;
import com.meltedor.android.userapp.ui.activity.Rating.VendorRatings;
import com.meltedor.android.userapp.ui.activity.SubCategoryActivity;
import com.meltedor.android.userapp.ui.fragment.Favourite_View;
import com.meltedor.android.userapp.ui.fragment.SearchProductsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** One test per store job (J10-J16; J35 is in stores.OffersNearbyTest), each from the screen the app opens it from, against the replacement server. */
public class StoreJobsTest extends StoreFlow {
    @Test
    public void storePageShowsTheStoreItsCategoriesAndFeaturedProducts() {
        // Store 1 in the Port Said area is the store whose name, categories and rows are asserted
        // below.
        MarketDataActivity a = openStore(1, PORT_SAID);
        RecyclerView featured = a.findViewById(R.id.rv_products_list), offers = a.findViewById(R.id.rv_offers_list);
        // Both product lists fill only after the store's data arrives, so their counts are awaited
        // before any row or text on the page is read.
        waitFor(() -> featured.getAdapter().getItemCount() > 0 && offers.getAdapter().getItemCount() > 0);
        assertEquals("Fresh Market Al Sharq", ((TextView) a.findViewById(R.id.vendorName)).getText().toString());
        assertEquals(Arrays.asList("Dairy", "Bakery"), names(a.findViewById(R.id.rv_category_list)));
        assertEquals(Arrays.asList("Milk 1L", "Bread rolls 6 pcs"), names(featured));
        assertEquals(Arrays.asList("Milk 1L", "White cheese"), names(offers));
        // The fee shown is the store's delivery fee, 10 here, which the cart total also includes
        // (10 + 2 × 22 in StoreRulesTest).
        assertEquals("10 EGP", ((TextView) a.findViewById(R.id.tv_cat_market_delivery_fee)).getText().toString());
    }

    @Test
    public void aCategoryLeadsThroughItsSubCategoriesToItsProducts() {
        // The category tap starts SubCategoryActivity, and the sub-category tap then starts
        // ProductsActivity; each screen is reached with follow.
        row(openStore(1, PORT_SAID).findViewById(R.id.rv_category_list), "Dairy").performClick();
        SubCategoryActivity sub = follow(SubCategoryActivity.class);
        RecyclerView subs = sub.findViewById(R.id.rv_market_list);
        assertEquals(Arrays.asList("Cheese", "Milk & yoghurt"), names(subs));
        row(subs, "Milk & yoghurt").performClick();
        ProductsActivity products = follow(ProductsActivity.class);
        RecyclerView list = products.findViewById(R.id.rv_market_list);
        // Only the products list is awaited; the sub-category names are read as soon as that
        // screen opens.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Milk 1L", "Yoghurt 4 pack"), names(list));
    }

    @Test
    public void searchFindsAProductByPartOfItsNameAndAMissShowsTheEmptyState() {
        // The search screen is started from the store page's search button and followed like any
        // other screen.
        openStore(1, PORT_SAID).findViewById(R.id.search).performClick();
        SearchProductsFragment s = follow(SearchProductsFragment.class);
        RecyclerView results = s.findViewById(R.id.rv_market_list);
        s.findViewById(R.id.search_button).performClick(); // nothing typed: nothing sent, the screen stays usable
        ((EditText) s.findViewById(R.id.searchView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With an empty box, neither the button nor the keyboard's search action shows the loading
        // view, which is how the test tells that no query went out.
        assertEquals(View.GONE, s.findViewById(R.id.show_loading2).getVisibility());
        ((EditText) s.findViewById(R.id.searchView)).setText("chees");
        s.findViewById(R.id.search_button).performClick();
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("White cheese"), names(results));
        ((EditText) s.findViewById(R.id.searchView)).setText("pizza");
        s.findViewById(R.id.search_button).performClick();
        // A query with no match shows the empty container, and the adapter is emptied too, so no
        // earlier results stay listed.
        waitFor(() -> s.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
        // The empty state shows the app's Arabic no-results message.
        assertEquals("لا يوجد نتائج للبحث", ((TextView) s.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void aSearchThatFindsProductsAfterAMissHidesTheEmptyState() {
        openStore(1, PORT_SAID).findViewById(R.id.search).performClick();
        SearchProductsFragment s = follow(SearchProductsFragment.class);
        RecyclerView results = s.findViewById(R.id.rv_market_list);
        ((EditText) s.findViewById(R.id.searchView)).setText("pizza");
        s.findViewById(R.id.search_button).performClick();
        waitFor(() -> s.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        ((EditText) s.findViewById(R.id.searchView)).setText("chees");
        s.findViewById(R.id.search_button).performClick();
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        // After a miss and then a hit, the empty container must be hidden again, otherwise the
        // empty note would stay beside the new results.
        assertEquals(View.GONE, s.findViewById(R.id.empty_container).getVisibility());
    }

    @Test
    public void detailsListTheVariationsAndAddTwoOfOneToTheCart() {
        MarketDataActivity a = openStore(1, PORT_SAID);
        RecyclerView offers = a.findViewById(R.id.rv_offers_list);
        waitFor(() -> offers.getAdapter().getItemCount() > 0);
        // White cheese has variations, so tapping its row opens ProductDetailsActivity instead of
        // adding it.
        row(offers, "White cheese").performClick();
        ProductDetailsActivity d = follow(ProductDetailsActivity.class);
        Spinner variations = d.findViewById(R.id.sp_product_variations);
        // The spinner gets its adapter only after the details load, so it is awaited before its
        // items are read.
        waitFor(() -> variations.getAdapter() != null);
        // Each entry gives the variation's size and its own price.
        assertEquals(Arrays.asList("250 g - 30 EGP", "500 g - 50 EGP"), Arrays.asList(variations.getAdapter().getItem(0), variations.getAdapter().getItem(1)));
        // Index 1 picks "500 g - 50 EGP"; the one plus press then raises the quantity from 1 to 2.
        variations.setSelection(1);
        d.findViewById(R.id.btn_details_plus).performClick();
        d.findViewById(R.id.btn_details_add_to_cart).performClick();
        // After add to cart there is exactly one line, carrying the product id, the chosen
        // variation, the quantity, the size label and the price.
        List<CartItem> cart = cart();
        assertEquals(1, cart.size());
        assertEquals(103, cart.get(0).id);
        assertEquals(1032, cart.get(0).variation);
        assertEquals(2, cart.get(0).quantity);
        assertEquals("500 g", cart.get(0).Variation_txt);
        assertEquals(50f, cart.get(0).price, 0.001); // the chosen variation's price
        // A UserCart built from a context reads the cart header, which now names store 1 as the
        // cart's store.
        UserCart header = new UserCart(d);
        assertEquals(1, header.getMarketId());
        assertEquals("Fresh Market Al Sharq", header.getMarketName());
    }

    @Test
    public void addingAProductOfAnotherStoreAsksBeforeReplacingTheCart() {
        MarketDataActivity first = openStore(1, PORT_SAID);
        RecyclerView featured = first.findViewById(R.id.rv_products_list);
        waitFor(() -> featured.getAdapter().getItemCount() > 0);
        // Milk 1L has no variations, so the add icon on its row adds it at once and shows a toast.
        row(featured, "Milk 1L").findViewById(R.id.iv_add_to_cart).performClick();
        assertEquals("Product added to cart", ShadowToast.getTextOfLatestToast());
        // The cart bar appears with a count of 1 and an amount of 22.00 EGP for the single unit.
        assertEquals(View.VISIBLE, first.findViewById(R.id.cart_bar).getVisibility());
        assertEquals("1", ((TextView) first.findViewById(R.id.cartCount)).getText().toString());
        assertEquals("22.00 EGP", ((TextView) first.findViewById(R.id.textView25)).getText().toString());

        // Opening store 2 while the cart holds a product of store 1 sets up the cross-store case.
        MarketDataActivity second = openStore(2, PORT_SAID);
        RecyclerView cakes = second.findViewById(R.id.rv_products_list);
        waitFor(() -> cakes.getAdapter().getItemCount() > 0);
        row(cakes, "Chocolate cake").findViewById(R.id.iv_add_to_cart).performClick();
        // Instead of adding, the app asks first, with the alert_to_add_to_cart message.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_to_add_to_cart), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps the cart as it was, so its first line is still product 101.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(101, cart().get(0).id);

        // Tapping again and accepting drops the old line and adds the cake, leaving one line,
        // product 201, with store 2 as the cart's store.
        row(cakes, "Chocolate cake").findViewById(R.id.iv_add_to_cart).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, cart().size());
        assertEquals(201, cart().get(0).id);
        assertEquals(2, new UserCart(second).getMarketId());
    }

    @Test
    public void ratingsListShowsTheStoredReviews() {
        MarketDataActivity a = openStore(2, PORT_SAID);
        // show_ratings reveals the ratings list on the store page itself.
        a.findViewById(R.id.show_ratings).performClick();
        RecyclerView tab = a.findViewById(R.id.ratings_list);
        waitFor(() -> tab.getAdapter().getItemCount() >= 2); // the seeded reviews, and any an order rating added
        assertEquals(View.VISIBLE, tab.getVisibility());

        // ratingAndReviews opens the full VendorRatings screen for the same store.
        a.findViewById(R.id.ratingAndReviews).performClick();
        VendorRatings r = follow(VendorRatings.class);
        RecyclerView reviews = r.findViewById(R.id.ratesRecycler);
        waitFor(() -> reviews.getAdapter() != null);
        // Reviewers and a review text are looked up as rows, not by position, because other tests
        // may add more reviews.
        assertTrue(names(reviews).containsAll(Arrays.asList("Karim", "Mona")));
        assertNotNull(row(reviews, "Fresh cake, well packed"));
        assertTrue(((RatingBar) r.findViewById(R.id.totalRatingBar)).getRating() > 0);
        // The count line is built from the selected market's review count, so the expected text is
        // read back from App.SelectedSuperMarket rather than fixed.
        assertEquals("According to " + App.SelectedSuperMarket.getReviewCount() + " rates.", ((TextView) r.findViewById(R.id.ratesNum)).getText().toString());
        assertTrue(App.SelectedSuperMarket.getReviewCount() >= 2);
    }

    @Test
    public void aFavouriteToggledOnTheStorePageShowsInFavouritesUntilToggledOff() {
        Model model = ModelController.getInstance().getModel();
        // The favourite needs a signed-in user (a signed-out tap only shows a sign-in toast in
        // StoreRulesTest), so a stub user is signed in and its data loaded before the store opens.
        System.setProperty("stub.user", "store-fav|Fav User|fav@users.example|+201000000088");
        FirebaseAuth.getInstance().signInStubUser();
        ModelController.getInstance().requestUserData("stub-token:store-fav");
        // Waiting for the model's user keeps the heart tap from running while still signed out.
        waitFor(() -> model.getUser() != null);

        MarketDataActivity a = openStore(2, PORT_SAID);
        // The heart toggles store 2 as a favourite, and the flag on App.SelectedSuperMarket flips
        // once the change lands.
        a.findViewById(R.id.favourite).performClick();
        waitFor(() -> App.SelectedSuperMarket.isFavourite());
        // A newly opened favourites screen lists the one favourite store, Sweet Corner.
        Favourite_View list = open(Favourite_View.class, new Intent());
        RecyclerView stores = list.findViewById(R.id.rv_market_list);
        waitFor(() -> stores.getAdapter().getItemCount() == 1);
        assertNotNull(row(stores, "Sweet Corner"));

        // The second tap removes the favourite, and a freshly opened favourites screen then shows
        // its empty text and no rows.
        a.findViewById(R.id.favourite).performClick();
        waitFor(() -> !App.SelectedSuperMarket.isFavourite());
        Favourite_View again = open(Favourite_View.class, new Intent());
        waitFor(() -> again.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_market_list)).getAdapter().getItemCount());
    }
}
