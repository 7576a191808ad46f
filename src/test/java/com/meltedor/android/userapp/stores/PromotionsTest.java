/*
 * Follows promotions from the home screen. A slideshow is walked slide by slide with its next
 * button; after each press child 0 is clicked as the current slide, and the Intent it starts or
 * the change it makes to App's static home data is checked. Two tests click a store card's special
 * offer in the list filtered by "Open now": one expects the product page, the other, with store
 * 1's offer set through admin(...) to 999, expects nothing to start.
 */
package com.meltedor.android.userapp.stores;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.fragment.ProductsViewAll;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;
import org.junit.Test;

import java.util.List;

/** J09: follow a promotion (slideshow item, store special offer) to its store, product or link. */
public class PromotionsTest extends StoreScreens {
    /**
     * A field rather than a local, because the waitFor lambdas must both poll started() and keep
     * the Intent they find.
     */
    private Intent got;
    /**
     * Set by carousel(), so a test can still read the home screen's lists after walking the
     * slides.
     */
    private MainActivity a;

    @Test
    public void slidesOpenTheirStoreOrProduct() {
        ImageCarousel c = carousel();
        c.getChildAt(0).performClick(); // "User ID" 2
        // The screen may start only after the slide's data arrives, so the test polls; started()
        // consumes each Intent it reads.
        waitFor(() -> (got = started(MarketDataActivity.class)) != null);
        assertEquals(2, got.getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        // Null here means that no further Intent for the store page was started after the one
        // consumed above.
        assertNull(started(MarketDataActivity.class)); // opened once
        c.findViewById(R.id.next_button_container).performClick();
        c.getChildAt(0).performClick(); // "Product ID" 101
        waitFor(() -> (got = started(ProductDetailsActivity.class)) != null);
        // The product travels as a Serializable extra, along with the id of its store, 1.
        assertEquals(101, ((Product) got.getSerializableExtra(DataExchangeParam.ARG_PRODUCT)).getId());
        assertEquals(1, got.getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
    }

    @Test
    public void offersCategoryAndLinkSlides() {
        ImageCarousel c = carousel();
        // Two presses move from the first slide to the third.
        c.findViewById(R.id.next_button_container).performClick();
        c.findViewById(R.id.next_button_container).performClick();
        c.getChildAt(0).performClick(); // "User OnSale Products" of store 1
        waitFor(() -> (got = started(ProductsViewAll.class)) != null);
        // The "data" extra is the list handed to the view-all screen; it must hold at least one
        // product.
        assertFalse(((List<?>) got.getSerializableExtra("data")).isEmpty());
        c.findViewById(R.id.next_button_container).performClick();
        // The old object is kept and compared by identity, so the wait ends only when App.mainData
        // is replaced, not when it is changed in place.
        Object before = App.mainData;
        c.getChildAt(0).performClick(); // "Store Cat" supermarket: the list switches to that category
        waitFor(() -> App.mainData != before);
        // App.selected_cat now indexes the supermarket entry of the supported areas list.
        assertEquals("supermarket", ModelController.getInstance().getSupportedAreas().getData().get(App.selected_cat).getValue());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_market_list)).getAdapter().getItemCount()); // Sweet Corner is gone
        assertEquals("Fresh Market", App.mainData.getChain().get(0).getChainName());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recycler1)).getAdapter().getItemCount()); // the chain row once
        c.findViewById(R.id.next_button_container).performClick();
        c.getChildAt(0).performClick(); // "External Link"
        // The link slide starts an Intent with no component, so it is matched by the ACTION_VIEW
        // action rather than by class.
        assertEquals("http://share.example/app", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void specialOfferOfAStoreCardOpensItsProduct() {
        // This local hides the field a; this test does not walk the carousel.
        MainActivity a = open(MainActivity.class, home("Al Zohour", "الزهور", 0));
        RecyclerView list = a.findViewById(R.id.rv_market_list), chips = a.findViewById(R.id.categories);
        waitFor(() -> row(chips, "Open now") != null);
        row(chips, "Open now").performClick(); // the chain's branch is listed as a card
        waitFor(() -> row(list, "Fresh Market Al Sharq") != null);
        View offer = row(list, "Fresh Market Al Sharq").findViewById(R.id.special_offer);
        // The offer view must show the exact text "Milk on sale".
        assertNotNull(find(offer, "Milk on sale"));
        offer.performClick();
        waitFor(() -> (got = started(ProductDetailsActivity.class)) != null);
        assertEquals(101, ((Product) got.getSerializableExtra(DataExchangeParam.ARG_PRODUCT)).getId());
    }

    @Test
    public void specialOfferWhoseProductIsGoneOpensNothing() throws Exception {
        // Store 1's special offer is set to 999 for this test; finally sets it back to 101 even if
        // an assertion fails, since the previous test expects product 101.
        admin("admin/stores/1?special_offer_id=999");
        try {
            MainActivity a = open(MainActivity.class, home("Al Zohour", "الزهور", 0));
            RecyclerView list = a.findViewById(R.id.rv_market_list), chips = a.findViewById(R.id.categories);
            waitFor(() -> row(chips, "Open now") != null);
            row(chips, "Open now").performClick();
            waitFor(() -> row(list, "Fresh Market Al Sharq") != null);
            View card = row(list, "Fresh Market Al Sharq");
            card.findViewById(R.id.special_offer).performClick();
            // The hidden loading indicator marks the end of the offer lookup; without this wait,
            // the null check could pass before any Intent was started.
            waitFor(() -> card.findViewById(R.id.show_loading2).getVisibility() == View.GONE);
            assertNull(started(ProductDetailsActivity.class));
        } finally {
            admin("admin/stores/1?special_offer_id=101");
        }
    }

    /**
     * Opens the home screen for Al Sharq, category 0, and waits until the slideshow container is
     * visible before returning the carousel.
     */
    private ImageCarousel carousel() {
        a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        waitFor(() -> a.findViewById(R.id.container_image).getVisibility() == View.VISIBLE);
        return a.findViewById(R.id.carousel);
    }
}
