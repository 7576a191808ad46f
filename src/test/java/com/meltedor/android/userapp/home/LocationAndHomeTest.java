/*
 * Drives the location and home screens under Robolectric, with the geocoder shadow plugged in, and
 * checks two things: which screen each one starts and what it saves under the "UserLocation"
 * preferences. Setup before each test grants fine location, turns GPS on, clears the model's known
 * areas and drops pending started activities, so no test sees an earlier test's areas or intents.
 * GPS fixes go in through fix, and next reads the screen that was started; launch builds that
 * screen and text flattens the visible text for contains checks. homeArea loads the Port Said / Al
 * Sharq areas first, since the refusal tests need them before a far point is turned down.
 */
package com.meltedor.android.userapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.HostGeocoder;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChooseLocation;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.FirstScreen;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.RequestAreas;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J01–J04: set the delivery location on the map or from the list, change it from home, browse the home's categories. */
@Config(shadows = HostGeocoder.class)
public class LocationAndHomeTest extends JobTest {
    /**
     * Application context used both for the "UserLocation" preferences the screens write and for
     * the location system service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LocationManager locations;

    /**
     * Runs before each test in this order: permission and GPS provider first, so map screens built
     * later can receive simulated fixes; clearing started activities last, so next() only returns
     * intents this test caused.
     */
    @Before
    public void host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The model comes from a ModelController singleton that lives across tests, so without
        // this reset areas loaded by an earlier test would leak into this one.
        ModelController.getInstance().getModel().setAreas(null); // a fresh process knows no areas yet
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * No areas are loaded here, so the seeded point is accepted. The saved latitude is the fix
     * without its trailing zero (31.2640 reads back as "31.264").
     */
    @Test
    public void deliverHereAtSeededPointSavesItAndOpensHome() {
        FirstScreen map = onMapAt(31.2640, 32.3040);
        assertEquals("شارع الجمهورية، الشرق، بورسعيد، مصر", ((TextView) map.findViewById(R.id.textView37)).getText().toString());
        map.findViewById(R.id.deliver_here).performClick();
        assertEquals(AreaSelectorActivity.class.getName(), next().getComponent().getClassName());
        SharedPreferences saved = app.getSharedPreferences("UserLocation", 0);
        assertEquals("Port Said", saved.getString("cityEn", ""));
        assertEquals("Al Sharq", saved.getString("distEn", ""));
        assertEquals("31.264", saved.getString("latitude", ""));
    }

    @Test
    public void pointOutsideEveryAreaIsRefusedAfterAnAreaWasLoaded() {
        // Areas must be loaded first; the refusal below is only expected once an area is known.
        homeArea();
        FirstScreen map = onMapAt(30.0444, 31.2357);
        map.findViewById(R.id.deliver_here).performClick();
        refused();
        // The same map screen recovers after a refusal: a new fix via my_location replaces the
        // address and a second deliver_here is accepted.
        map.findViewById(R.id.my_location).performClick(); // then a point in Ismailia
        fix(30.58, 32.25);
        assertEquals("شارع الجمهورية، السلام، الإسماعيلية، مصر", ((TextView) map.findViewById(R.id.textView37)).getText().toString());
        map.findViewById(R.id.deliver_here).performClick();
        assertEquals(AreaSelectorActivity.class.getName(), next().getComponent().getClassName());
        // After next() has taken home's intent, nothing else is queued, so a single tap started
        // home exactly once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // home opened once
        assertEquals("Al Salam", app.getSharedPreferences("UserLocation", 0).getString("distEn", ""));
    }

    @Test
    public void areaListTapOpensHomeForThatDistrict() {
        Activity choose = Robolectric.buildActivity(ChooseLocation.class).setup().get();
        choose.findViewById(R.id.requestAreas).performClick();
        RequestAreas areas = launch(next(), RequestAreas.class);
        RecyclerView cities = areas.findViewById(R.id.areas_recycler);
        // Two city rows are expected; the second is tapped, and its district list is looked up
        // inside that same row, not on the screen.
        waitFor(() -> cities.getChildCount() == 2);
        assertTrue(text(cities).contains("Ismailia") || text(cities).contains("الإسماعيلية"));
        cities.getChildAt(1).performClick();
        RecyclerView districts = cities.getChildAt(1).findViewById(R.id.dist_list);
        waitFor(() -> districts.getChildCount() == 2);
        districts.getChildAt(1).performClick();
        assertEquals(AreaSelectorActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Al Salam", app.getSharedPreferences("UserLocation", 0).getString("distEn", ""));
        // Picking a district also loads the supported areas, whose second entry is the supermarket
        // category.
        assertEquals("Supermarkets", ModelController.getInstance().getSupportedAreas().getData().get(1).getDisplay());
    }

    @Test
    public void savedLocationStartsOnHomeWhoseCategoryOpensStores() throws Exception {
        // A complete saved location (city, district, coordinates) makes the splash skip the map
        // and go straight to home.
        app.getSharedPreferences("UserLocation", 0).edit().putString("cityAr", "بورسعيد").putString("cityEn", "Port Said")
                .putString("distAr", "الشرق").putString("distEn", "Al Sharq").putString("latitude", "31.264")
                .putString("longitude", "32.304").commit();
        ActivityController<AppScreen> splash;
        // Holding the server's monitor while the splash is set up, paused and resumed keeps those
        // lifecycle steps ahead of the area reply.
        synchronized (server) { // left and back before the area reply
            splash = Robolectric.buildActivity(AppScreen.class).setup().pause().resume();
        }
        AreaSelectorActivity home = launch(next(), AreaSelectorActivity.class);
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // home started once
        splash.destroy(); // the splash finished; a later area reply starts nothing
        // Loading the areas again after the splash is destroyed stands in for a late reply; the
        // following assertNull proves it starts no second home.
        homeArea();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView grid = home.findViewById(R.id.list);
        waitFor(() -> text(grid).contains("Desserts"));
        assertTrue(text(grid).contains("Supermarkets"));
        // The second grid cell is the supermarket category; the city is stored as the English and
        // Arabic names joined by a hyphen.
        grid.getChildAt(1).performClick();
        Intent stores = next();
        assertEquals(MainActivity.class.getName(), stores.getComponent().getClassName());
        assertEquals("supermarket", App.selected_cat_Name);
        assertEquals("Port Said-بورسعيد", App.selectedCity);
    }

    @Test
    public void notificationTextIsShownBeforeHomeOpens() {
        // Only city and district are saved here, no coordinates, and the splash still goes on to
        // home once the dialog is closed.
        app.getSharedPreferences("UserLocation", 0).edit().putString("cityAr", "بورسعيد").putString("cityEn", "Port Said")
                .putString("distAr", "الشرق").putString("distEn", "Al Sharq").commit();
        // The title and body extras make the splash show the body in a dialog first; it must stay
        // open until the positive button is pressed.
        AppScreen splash = launch(new Intent(app, AppScreen.class).putExtra("title", "Offer").putExtra("body", "Free delivery today"), AppScreen.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Free delivery today", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertFalse(splash.isFinishing());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AreaSelectorActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTheStoreClosedAndUpdateNotices() throws Exception {
        // Server settings are changed for this test only; the finally block puts back the open
        // store and the old version so later tests are not affected.
        admin("admin/settings?app_is_closed=1&android_version=2.0");
        try {
            ModelController.getInstance().requestSupportedAreas("EG", "Port Said", "Al Sharq", null, null, "en");
            waitFor(() -> ModelController.getInstance().getSupportedAreas() != null);
            AreaSelectorActivity home = Robolectric.buildActivity(AreaSelectorActivity.class).setup().get();
            View closed = home.findViewById(R.id.applicationClosedDialog1);
            // Both notices must be visible at once: the closed panel and the update dialog, which
            // no_update then hides for good (GONE, not INVISIBLE).
            waitFor(() -> closed.getVisibility() == View.VISIBLE && home.findViewById(R.id.update_dialog).isShown());
            assertTrue(text(closed).contains("The store is closed for maintenance"));
            home.findViewById(R.id.no_update).performClick();
            assertEquals(View.GONE, home.findViewById(R.id.update_dialog).getVisibility());
        } finally {
            admin("admin/settings?app_is_closed=0&android_version=1.0");
        }
    }

    @Test
    public void currentLocationFromHomeChangesTheAreaOrIsRefused() {
        homeArea();
        // The "areaSelector" context tells ChangeLocation that it was opened from home, so the
        // current-location row leads back to home.
        Intent intent = new Intent(app, ChangeLocation.class).putExtra("context", "areaSelector");
        ChangeLocation change = launch(intent, ChangeLocation.class);
        fix(30.0444, 31.2357);
        change.findViewById(R.id.constraintLayout14).performClick();
        refused();
        fix(31.2500, 32.2900);
        // The accepted fix's address is shown in English here, unlike the Arabic text on the map
        // screen.
        assertEquals("El Gomhoreya St, Al Arab, Port Said, Egypt", ((TextView) change.findViewById(R.id.addressDetails)).getText().toString());
        change.findViewById(R.id.constraintLayout14).performClick();
        assertEquals(AreaSelectorActivity.class.getName(), next().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // home opened once
        assertEquals("31.25", app.getSharedPreferences("UserLocation", 0).getString("latitude", ""));
        assertEquals("Al Arab", app.getSharedPreferences("UserLocation", 0).getString("distEn", ""));
    }

    /** The areas of the home's district, loaded as an earlier start did. */
    private static void homeArea() {
        // Same request an earlier start would send, in English, for Port Said / Al Sharq; the wait
        // ends once any areas reply is stored.
        ModelController.getInstance().requestSupportedAreas("EG", "Port Said", "Al Sharq", null, null, "en");
        waitFor(() -> ModelController.getInstance().getSupportedAreas() != null);
    }

    /** The "we don't deliver here" dialog is shown and no screen is started. */
    private void refused() {
        // Searches the whole dialog window for the message rather than one view, and requires the
        // dialog to be showing, not just created.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.noDeliverHere)));
        // Dismissing it means a later refused() call cannot pass on this stale dialog, since it
        // waits for one that is showing.
        ShadowDialog.getLatestDialog().dismiss();
        // A refusal must start nothing; any queued intent here means a screen opened despite the
        // dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private FirstScreen onMapAt(double lat, double lng) {
        // The screen is built before the fix is sent, so it is already set up when the location
        // arrives.
        FirstScreen map = Robolectric.buildActivity(FirstScreen.class).setup().get();
        waitFor(() -> true);
        fix(lat, lng);
        View address = map.findViewById(R.id.address_con);
        // Returns only after the address panel is visible, so callers can read the address text at
        // once.
        waitFor(() -> address.getVisibility() == View.VISIBLE);
        return map;
    }

    private void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix goes through the shadowed GPS provider that host() enabled, the same one the
        // screens listen on.
        shadowOf(locations).simulateLocation(fix);
        waitFor(() -> true);
    }

    private static Intent next() {
        // A one-element array lets the lambda keep the intent it polled; each call takes one
        // intent off the queue, so a second call waits for another start.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T launch(Intent intent, Class<T> type) {
        // A missing start then fails here as an assertion instead of an error inside
        // buildActivity.
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View view) {
        // Hidden views add nothing, so contains checks only match what the user can see.
        if (!view.isShown()) return "";
        // Each TextView's text is followed by "|", and children are visited depth first in layout
        // order.
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(text(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }
}
