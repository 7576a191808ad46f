/*
 * Tests the store search screen. A partial, lower-case name typed after opening search from the
 * home screen finds exactly one store, and tapping it starts the store page for id 2. Sending a
 * search from the keyboard with an empty field does nothing. A name that matches no store, or an
 * empty query sent with the button, leaves the search list empty and shows the empty view once
 * loading ends.
 */
package com.meltedor.android.userapp.stores;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.SearchVendors;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;

/** J07: search the stores by name. */
public class SearchStoresTest extends StoreScreens {

    @Test
    public void findsAStoreByPartOfItsNameAndOpensIt() {
        MainActivity a = open(MainActivity.class, home("Al Sharq", "الشرق", 0));
        // The search icon starts SearchVendors, and open(...) receives that same Intent.
        a.findViewById(R.id.search).performClick();
        SearchVendors s = open(SearchVendors.class, started(SearchVendors.class));
        ((EditText) s.findViewById(R.id.searchView)).setText("corner");
        s.findViewById(R.id.search_button).performClick();
        RecyclerView list = s.findViewById(R.id.rv_market_list);
        waitFor(() -> row(list, "Sweet Corner") != null);
        // "corner" must match "Sweet Corner" and no other store, so exactly one row is expected.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "Sweet Corner").performClick();
        assertEquals(2, started(MarketDataActivity.class).getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
    }

    @Test
    public void unknownNameOrEmptyQueryShowsTheEmptyState() {
        // Opened directly, without the home screen, since only the search screen is tested.
        SearchVendors s = open(SearchVendors.class, new Intent(app(), SearchVendors.class));
        EditText q = s.findViewById(R.id.searchView);
        View empty = s.findViewById(R.id.empty_container), loading = s.findViewById(R.id.show_loading2);
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // empty field: ignored
        // Loading never shows, so no request was sent.
        assertEquals(View.GONE, loading.getVisibility());
        q.setText("bakery");
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for loading to hide ensures the empty view and search list reflect the finished
        // request.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The model's search list is empty after a query that matches nothing.
        assertTrue(ModelController.getInstance().getModel().getSearchList().isEmpty());
        q.setText("");
        s.findViewById(R.id.search_button).performClick(); // the button sends even an empty query
        // Visible loading right after the tap shows that the button sent the empty query.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
