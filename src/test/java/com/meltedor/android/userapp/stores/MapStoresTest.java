/*
 * Runs the map screen under Robolectric with fine location granted and GPS on, injects a GPS fix,
 * and checks the store markers drawn around it. It also checks that tapping a marker, then its
 * info window, starts the store page with that store's id and records the store in App's static
 * fields. A second test turns GPS off and expects the dialog's negative button to finish the map.
 * Screens are opened, and their started Intents read, through the StoreScreens helpers; each later
 * started() call skips the Intents an earlier call already consumed.
 */
package com.meltedor.android.userapp.stores;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.MapBrowserActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;

/** J08: the stores on a map, from the home's map button. */
public class MapStoresTest extends StoreScreens {
    /**
     * Both tests act on this manager through its Robolectric shadow, setting provider state and
     * simulating the fix.
     */
    private final LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void marksTheStoresAroundTheFixAndEachInfoWindowOpensItsStore() {
        // Permission and provider are set before open(...), so they are in place when the map
        // screen is created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // App.SelectedSuperMarket is static, so it is cleared here; otherwise the check that it
        // names Sweet Corner could pass on a value left by another test.
        App.SelectedSuperMarket = null; // a fresh start: no store opened yet
        MapBrowserActivity m = open(MapBrowserActivity.class, new Intent(app(), MapBrowserActivity.class));
        // Marker labels and info windows are views under the map fragment's root, so find(...) can
        // search them by their exact text.
        ViewGroup map = (ViewGroup) m.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.60); // in Ismailia
        l.setLongitude(32.27);
        // The fix is at latitude 30.60, longitude 32.27; store distances are measured from this
        // point.
        shadowOf(lm).simulateLocation(l);
        waitFor(() -> find(map, "Green Grocer") != null); // the user's own marker, then the stores, nearest to the fix first
        // The nearest store is taken to be the fourth view from the end, ahead of the three other
        // store labels; if the map adds children after the markers, this index moves.
        assertEquals("Fresh Market Ismailia", ((TextView) map.getChildAt(map.getChildCount() - 4)).getText().toString());
        for (String n : new String[]{"Fresh Market Al Sharq", "Sweet Corner", "Green Grocer"}) assertNotNull(find(map, n));
        tapInfoWindow(map, "Sweet Corner", "Delivery Fees :0 , 60");
        Intent page = started(MarketDataActivity.class);
        assertEquals(2, page.getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        assertEquals("Sweet Corner", App.SelectedSuperMarket.getMarketName());
        // Opening the store page leaves the map screen alive in the opened list, so its markers
        // can still be tapped afterwards.
        open(MarketDataActivity.class, page);
        tapInfoWindow(map, "Green Grocer", "Delivery Fees :5 , 45");
        assertEquals(3, started(MarketDataActivity.class).getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        assertEquals(3, App.CLICKED_SHOP_ID);
    }

    /**
     * The first click shows the info window, whose text is title, newline, snippet; only the click
     * on that window starts the store page, and the match is exact, so the snippet must agree
     * character for character.
     */
    private static void tapInfoWindow(ViewGroup map, String store, String snippet) {
        find(map, store).performClick(); // opens its info window
        find(map, store + "\n" + snippet).performClick();
    }

    @Test
    public void withGpsOffNotNowClosesTheMap() {
        // With the provider off before the screen opens, a dialog is shown, and press(...) taps
        // its negative button.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapBrowserActivity m = open(MapBrowserActivity.class, new Intent(app(), MapBrowserActivity.class));
        press(BUTTON_NEGATIVE);
        assertTrue(m.isFinishing());
    }
}
