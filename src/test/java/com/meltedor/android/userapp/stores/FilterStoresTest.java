/*
 * Tests filtering stores by attribute chips in two places. On the FilterVendors screen a chip is
 * chosen and then applied; on the home list a chip replaces the list in place. Results are read
 * from the vendor list and, in the first test, also from the model's filter list.
 */
package com.meltedor.android.userapp.stores;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.ui.activity.FilterVendors;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;

/** J06: filter the stores of the area by an attribute. */
public class FilterStoresTest extends StoreScreens {

    @Test
    public void filterScreenNarrowsTheListToTheChosenAttribute() {
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        a.findViewById(R.id.filterVendors).performClick();
        // The filter screen is opened from the intent that the home's filter button started.
        FilterVendors f = open(FilterVendors.class, started(FilterVendors.class));
        RecyclerView chips = f.findViewById(R.id.filterRecycler), list = f.findViewById(R.id.vendorRecycler);
        waitFor(() -> row(chips, "Free delivery") != null);
        row(chips, "Free delivery").performClick();
        // textView27 applies the chosen chip; in Al Sharq only Sweet Corner delivers free, so it
        // is the one result.
        f.findViewById(R.id.textView27).performClick();
        waitFor(() -> row(list, "Sweet Corner") != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The result is also kept in the model's filter list.
        assertEquals("Sweet Corner", Model.getInstance().getFilterList().get(0).getMarketName());
        row(list, "Sweet Corner").performClick();
        assertEquals(2, started(MarketDataActivity.class).getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
    }

    @Test
    public void filterNeedsAChipAndClearEmptiesTheList() {
        // home is called for the Al Zohour area, but its intent is not opened; FilterVendors is
        // started directly.
        home("Al Zohour", "الزهور", 0);
        FilterVendors f = open(FilterVendors.class, new Intent(app(), FilterVendors.class));
        RecyclerView chips = f.findViewById(R.id.filterRecycler), list = f.findViewById(R.id.vendorRecycler);
        View loading = f.findViewById(R.id.show_loading2);
        waitFor(() -> row(chips, "Free delivery") != null);
        f.findViewById(R.id.textView27).performClick();
        // Applying with no chip selected leaves the loading view hidden.
        assertEquals(View.GONE, loading.getVisibility()); // nothing sent
        row(chips, "Free delivery").performClick(); // no store of Al Zohour delivers free
        f.findViewById(R.id.textView27).performClick();
        // With a chip selected, applying shows the loading view until the result arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        row(chips, "Open now").performClick();
        f.findViewById(R.id.textView27).performClick();
        waitFor(() -> row(list, "Fresh Market Al Sharq") != null);
        assertEquals(1, list.getAdapter().getItemCount()); // Green Grocer is closed
        // Clear empties the result list.
        f.findViewById(R.id.clear).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void chipOnTheStoreListReplacesItWithTheFilteredStores() {
        MainActivity a = open(MainActivity.class, home("Al Zohour", "الزهور", 0));
        RecyclerView list = a.findViewById(R.id.rv_market_list), chips = a.findViewById(R.id.categories);
        waitFor(() -> row(list, "Green Grocer") != null && row(chips, "Open now") != null);
        // A chip on the home list swaps the list for the filtered stores; with "Open now", the
        // closed Green Grocer drops out.
        row(chips, "Open now").performClick();
        waitFor(() -> row(list, "Fresh Market Al Sharq") != null);
        assertNull(row(list, "Green Grocer"));
    }
}
