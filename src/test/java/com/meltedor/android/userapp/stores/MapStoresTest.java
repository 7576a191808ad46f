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

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.MapBrowserActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;

/** J08: the stores on a map, from the home's map button. */
public class MapStoresTest extends StoreScreens {
    private final LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void marksEachStoreAndItsInfoWindowOpensTheStore() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapBrowserActivity m = open(MapBrowserActivity.class, new Intent(app(), MapBrowserActivity.class));
        ViewGroup map = (ViewGroup) m.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        waitFor(() -> find(map, "Green Grocer") != null);
        for (String n : new String[]{"Fresh Market Al Sharq", "Sweet Corner", "Fresh Market Ismailia"}) assertNotNull(find(map, n));
        assertEquals(4, map.getChildCount());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(31.26);
        l.setLongitude(32.30);
        shadowOf(lm).simulateLocation(l);
        waitFor(() -> map.getChildCount() > 4); // the user's own marker
        find(map, "Sweet Corner").performClick(); // opens its info window
        find(map, "Sweet Corner\nDelivery Fees :0 , 60").performClick();
        assertEquals(2, started(MarketDataActivity.class).getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
    }

    @Test
    public void withGpsOffNotNowClosesTheMap() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapBrowserActivity m = open(MapBrowserActivity.class, new Intent(app(), MapBrowserActivity.class));
        press(BUTTON_NEGATIVE);
        assertTrue(m.isFinishing());
    }
}
