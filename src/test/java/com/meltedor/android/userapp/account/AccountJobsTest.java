/*
 * Runs the account jobs end to end: each test seeds the replacement server through post(...),
 * signs a customer in, and drives the app's screens. It then checks both what the views show and
 * the JSON the server stored for that customer. Every test uses its own customer id in the
 * "stub-token:..." path, so records written by one test do not reach another. Some tests also read
 * or reset process-wide state that outlives a test, namely App's static fields, shared preferences
 * and ShadowToast, and j38 restores App.has_promocode in a finally block.
 */
package com.meltedor.android.userapp.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.HostGeocoder;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.ActivityOfWallet;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.ContactUs;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.addresses.MapProfile;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressProfile;
import com.meltedor.android.userapp.ui.adapter.AddressRecycler;
import com.meltedor.android.userapp.ui.fragment.EditProfileFragment;
import com.meltedor.android.userapp.ui.fragment.PointsFragment;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.ui.fragment.ShoppingListFragment;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** One test per account job (J29-J34, J37, J38), each from the home screen's drawer against the replacement server. */
@Config(shadows = HostGeocoder.class)
public class AccountJobsTest extends AccountTest {

    @Test
    public void j29_signInAndOutFromTheDrawer() throws Exception {
        // The name and the wallet of 25 are seeded before sign-in, so the drawer header "Sam Adel"
        // and the "25.00 EGP" label can only have come from the server.
        post("/admin/customers/stub-token:j29", "first_name=Sam&last_name=Adel&wallet=25");
        ActivityController<AreaSelectorActivity> c = home();
        Activity home = c.get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        signInFromDrawer(home, "j29");
        // The test waits for the app's sign-in success toast, compared against the app's exact
        // literal.
        waitFor(() -> "تم تسجيل الدخول بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup banners = home.findViewById(R.id.viewPager);
        // The banner click further down needs at least one banner child, so the test waits for the
        // pager to fill.
        waitFor(() -> banners.getChildCount() > 0);
        c.pause(); // behind the screens the user shops in, home opens no store for the cart's Checkout request
        // This fetches store 1 while home is paused. The assertNull after settle() checks that the
        // paused screen did not open a store page in response.
        ModelController.getInstance().getSuperMarketByID(1);
        settle();
        assertNull(started(home, MarketDataActivity.class.getName()));
        // Home is resumed again before the banner tap, so it reacts to taps once more.
        c.resume();
        banners.getChildAt(0).findViewById(R.id.letsGo).performClick(); // the banner of store 2
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = started(home, MarketDataActivity.class.getName())) != null);
        // The first banner belongs to store 2, so the started page must carry id 2 in
        // ARG_MARKET_ID.
        assertEquals(2, page[0].getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        assertEquals("Sam Adel", ((TextView) nav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        // A pause/resume cycle ensures that whatever the activity refreshes on resume has run
        // before the drawer menu is read.
        c.pause().resume();
        MenuItem wallet = nav.getMenu().findItem(R.id.nav_wallet);
        assertTrue(wallet.isVisible());
        // The seeded wallet=25 is shown with two decimals and the currency: 25 becomes "25.00
        // EGP".
        assertEquals("25.00 EGP", ((TextView) wallet.getActionView().findViewById(R.id.text)).getText().toString());
        assertEquals("Logout", nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());

        // Logout must clear both the app's user and the Firebase user, and route back to the
        // launch screen.
        drawer(home, R.id.nav_logout);
        assertNull(user());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotNull(started(home, AppScreen.class.getName()));
        c.pause().resume();
        // The nav_logout item serves both states: after sign-out its title reads "Login" and the
        // wallet item is hidden.
        assertFalse(nav.getMenu().findItem(R.id.nav_wallet).isVisible());
        assertEquals("Login", nav.getMenu().findItem(R.id.nav_logout).getTitle().toString());
    }

    @Test
    public void j30_editTheProfile() {
        signIn("j30");
        Activity home = home().get();
        drawer(home, R.id.nav_profile);
        ProfileFragment profile = next(home, ProfileFragment.class);
        profile.findViewById(R.id.edit_profile).performClick();
        EditProfileFragment edit = next(profile, EditProfileFragment.class);
        ((EditText) edit.findViewById(R.id.f_name)).setText("Nour");
        ((EditText) edit.findViewById(R.id.l_name)).setText("Hassan");
        ((EditText) edit.findViewById(R.id.phone)).setText("01012345678");
        edit.findViewById(R.id.edit_profile).performClick();
        // the server writes the phone after the name, so the wait is on the phone
        waitFor(() -> customer("j30").getAsJsonObject("billing").toString().contains("01012345678"));
        // Once the phone is present, the name written before it is already stored, so it is read
        // without another wait.
        assertEquals("Nour", customer("j30").get("first_name").getAsString());
        assertEquals("Your data was updated successfully", ShadowToast.getTextOfLatestToast());
        // After saving, the edit screen leads back to a fresh profile screen, which shows the
        // first and last name joined by a space.
        ProfileFragment shown = next(edit, ProfileFragment.class);
        assertEquals("Nour Hassan", ((TextView) shown.findViewById(R.id.name)).getText().toString());
        assertEquals("01012345678", ((TextView) shown.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void j31_addMakeDefaultAndDeleteAddresses() {
        signIn("j31");
        Activity home = home().get();
        drawer(home, R.id.nav_profile);
        ProfileFragment profile = next(home, ProfileFragment.class);
        // The empty-address placeholder is visible before any address exists.
        assertTrue(profile.findViewById(R.id.empty_address).isShown());
        profile = addAddress(profile, "Salah Salem");
        JsonArray saved = addresses("j31");
        assertEquals(1, saved.size());
        // The first address saved becomes the default (selected=true) without the user choosing
        // it.
        assertTrue(saved.get(0).getAsJsonObject().get("selected").getAsBoolean());
        // The exact stored city string is asserted, including its leading space.
        assertEquals(" Port Said", saved.get(0).getAsJsonObject().get("city").getAsString());
        profile = addAddress(profile, "Nile St");
        assertEquals(2, addresses("j31").size());
        // A second address is saved as not selected, so the first one stays the default.
        assertFalse(addresses("j31").get(1).getAsJsonObject().get("selected").getAsBoolean());

        RecyclerView list = profile.findViewById(R.id.address_recycler);
        // Tapping row 1 makes that address the default. The wait is on the server's flag, and then
        // the old default must be cleared and App.defaultAddress must follow.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> addresses("j31").get(1).getAsJsonObject().get("selected").getAsBoolean());
        assertFalse(addresses("j31").get(0).getAsJsonObject().get("selected").getAsBoolean());
        assertEquals("Nile St", App.defaultAddress.getStreet());

        ((AddressRecycler) list.getAdapter()).removeItem(0); // swipe left
        // Removing row 0 leaves one stored address, and it must be "Nile St", the default chosen
        // above.
        waitFor(() -> addresses("j31").size() == 1);
        assertEquals("Nile St", addresses("j31").get(0).getAsJsonObject().get("street").getAsString());
    }

    /** A point outside every area is geocoded to the country alone: the form opens with no city filled in. */
    @Test
    public void j31_aPointOutsideTheAreasOpensTheFormWithoutACity() {
        signIn("j31-out");
        Activity home = home().get();
        drawer(home, R.id.nav_profile);
        ProfileFragment profile = next(home, ProfileFragment.class);
        profile.findViewById(R.id.edit_address).performClick();
        MapProfile map = next(profile, MapProfile.class);
        EditText search = (EditText) map.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText("30.0444,31.2357"); // Cairo
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The condition is already true, so this call serves only for whatever waiting waitFor
        // does before its check, giving the search result time to land before the tap.
        waitFor(() -> true);
        map.findViewById(R.id.deliver_here).performClick();
        AddAddressProfile form = next(map, AddAddressProfile.class);
        // Without a city from the geocoder, the form's city field stays empty rather than holding
        // a default.
        assertEquals("", ((EditText) form.findViewById(R.id.city)).getText().toString());
    }

    /** Profile → edit_address → map, a place picked in its search box → deliver here → the form filled and saved. */
    private static ProfileFragment addAddress(ProfileFragment profile, String street) {
        profile.findViewById(R.id.edit_address).performClick();
        MapProfile map = next(profile, MapProfile.class);
        EditText search = (EditText) map.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        // The j31 test shows this point filling the city with " Port Said", so every address added
        // through this helper lands in that city.
        search.setText("31.2650,32.3010");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> true);
        map.findViewById(R.id.deliver_here).performClick();
        AddAddressProfile form = next(map, AddAddressProfile.class);
        ((EditText) form.findViewById(R.id.street)).setText(street);
        ((EditText) form.findViewById(R.id.building)).setText("4");
        ((EditText) form.findViewById(R.id.floor)).setText("2");
        ((EditText) form.findViewById(R.id.flat)).setText("7");
        form.findViewById(R.id.add_new_address).performClick();
        // Saving closes the form. The caller must use the ProfileFragment returned below, not the
        // one it passed in.
        waitFor(form::isFinishing);
        return next(form, ProfileFragment.class);
    }

    @Test
    public void j32_walletShowsBalanceAndTransactions() {
        // 30 added and then 5 used gives the 25.00 balance asserted below. The list shows the
        // later entry first, so "used" is row 0 and "added" is row 1.
        post("/wp-json/wc/v2/wallet/stub-token:j32", "add_points=30&performed_by=1&performed_via=admin");
        post("/wp-json/wc/v2/wallet/stub-token:j32", "used_points=5&performed_by=1&performed_via=order");
        signIn("j32");
        Activity home = home().get();
        drawer(home, R.id.nav_wallet);
        ActivityOfWallet wallet = next(home, ActivityOfWallet.class);
        RecyclerView list = wallet.findViewById(R.id.wallet_recycler);
        // Both rows must be bound before assertRow reads them, because an unbound position returns
        // a null holder.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("25.00 EGP", ((TextView) wallet.findViewById(R.id.balance)).getText().toString());
        assertRow(list, 0, "Credit used", "-5.00");
        assertRow(list, 1, "Credit added", "+30.00");
    }

    private static void assertRow(RecyclerView list, int row, String text, String amount) {
        // The row has to be laid out, otherwise findViewHolderForAdapterPosition returns null and
        // this line throws NullPointerException.
        android.view.View v = list.findViewHolderForAdapterPosition(row).itemView;
        assertEquals(text, ((TextView) v.findViewById(R.id.wallet_text)).getText().toString());
        assertEquals(amount, ((TextView) v.findViewById(R.id.amount)).getText().toString());
    }

    /** A customer with 2600 points opens the points screen from the home drawer and sees them. */
    private static PointsFragment pointsScreen(String uid) {
        // The points are seeded before sign-in. The total appears asynchronously, so the wait
        // matches the start of its text.
        post("/admin/customers/stub-token:" + uid, "points=2600");
        signIn(uid);
        Activity home = home().get();
        drawer(home, R.id.nav_loyalty_points);
        PointsFragment points = next(home, PointsFragment.class);
        waitFor(() -> ((TextView) points.findViewById(R.id.total_points)).getText().toString().startsWith("2600"));
        return points;
    }

    @Test
    public void j33_redeemPointsIntoTheWallet() {
        PointsFragment points = pointsScreen("j33");
        TextView total = points.findViewById(R.id.total_points);
        // The second card is picked and confirmed with the dialog's positive button.
        points.findViewById(R.id.second).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // 2600 points minus this card's cost leave 100, and the wallet receives 50. The card
        // therefore trades 2500 points for 50 EGP.
        waitFor(() -> total.getText().toString().equals("100 points"));
        assertEquals(100, customer("j33").get("points").getAsInt());
        assertEquals(50, customer("j33").get("wallet").getAsDouble(), 0.001);
        // The credit must reach both the server record and the app's signed-in user object.
        assertEquals(50, user().getWallet(), 0.001);
        assertEquals("The amount was added to your wallet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j33_aRefusedRedeemCreditsNothing() {
        PointsFragment points = pointsScreen("j33r");
        // The screen still shows 2600 while the server now holds 100, so the server has to refuse
        // the redeem.
        post("/admin/customers/stub-token:j33r", "points=100"); // spent elsewhere since the screen loaded
        // The toast history is cleared, so the wait below matches only a toast raised by this
        // redeem.
        ShadowToast.reset();
        points.findViewById(R.id.second).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the refusal, points stay at 100 and the wallet stays at 0, both on the server and
        // in the app's user.
        assertEquals(100, customer("j33r").get("points").getAsInt());
        assertEquals(0, customer("j33r").get("wallet").getAsDouble(), 0.001);
        assertEquals(0, user().getWallet(), 0.001);
    }

    @Test
    public void j34_aShoppingListProductGoesToTheCart() {
        // The customer's shopping list is seeded with product 202, the id the cart row must carry
        // at the end.
        post("/wp-json/wc/v2/user/meta/stub-token:j34", "shopping_lists=202");
        signIn("j34");
        // The app starts at its saved location, the user opens the store list and a store, then comes back home.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserLocation", 0).edit().putString("cityAr", "بورسعيد")
                .putString("cityEn", "Port Said").putString("distAr", "الشرق").putString("distEn", "Al Sharq")
                .putString("latitude", "31.2640").putString("longitude", "32.3040").apply();
        // With a saved location in the "UserLocation" preferences, the launch screen routes
        // straight to AreaSelectorActivity, and that intent is used to build home.
        Activity splash = Robolectric.buildActivity(AppScreen.class).setup().get();
        Intent[] toHome = new Intent[1];
        waitFor(() -> (toHome[0] = started(splash, AreaSelectorActivity.class.getName())) != null);
        Activity home = Robolectric.buildActivity(AreaSelectorActivity.class, toHome[0]).setup().get();
        home.findViewById(R.id.allcategories).performClick();
        MainActivity stores = Robolectric.buildActivity(MainActivity.class, started(home, MainActivity.class.getName())).setup().get();
        RecyclerView storeList = stores.findViewById(R.id.rv_market_list);
        waitFor(() -> storeList.getChildCount() > 0);
        // Only cards currently attached as children are searched. Clicking the "Sweet Corner" card
        // selects that store, and App.SelectedSuperMarket is compared with the list row below.
        for (int n = 0; n < storeList.getChildCount(); n++) // the Sweet Corner card
            if (((TextView) storeList.getChildAt(n).findViewById(R.id.vendorName)).getText().toString().equals("Sweet Corner"))
                storeList.getChildAt(n).performClick();
        assertNotNull(started(stores, MarketDataActivity.class.getName()));

        // The drawer is opened on the same home activity built earlier, which is still alive
        // behind the store screens.
        drawer(home, R.id.nav_shopping_list);
        ShoppingListFragment lists = next(home, ShoppingListFragment.class);
        RecyclerView rows = lists.findViewById(R.id.rv_market_list);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals(App.SelectedSuperMarket.getMarketName(), ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chainName)).getText().toString());
        RecyclerView products = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chains);
        waitFor(() -> products.findViewHolderForAdapterPosition(0) != null);
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add_to_cart).performClick();
        // The cart is read straight from the "CartDB" Room database. Main-thread queries are
        // allowed because the test runs on the main thread.
        List<CartItem> cart = Room.databaseBuilder(lists, AppDatabase.class, "CartDB").allowMainThreadQueries().build().TransactionsDao().getAll();
        assertEquals(1, cart.size());
        assertEquals(202, cart.get(0).id);
        // The cart badge on the list screen must follow the insert and show one item.
        assertEquals("1", ((TextView) lists.findViewById(R.id.count_cart)).getText().toString());
    }

    @Test
    public void j37_contactUsSendsItsForm() {
        signIn("j37");
        Activity home = home().get();
        drawer(home, R.id.nav_contact_us);
        ContactUs form = next(home, ContactUs.class);
        ((EditText) form.findViewById(R.id.contact_name)).setText("Mona");
        ((EditText) form.findViewById(R.id.contact_phone1)).setText("01011112222");
        ((EditText) form.findViewById(R.id.contact_note)).setText("Where is my order?");
        form.findViewById(R.id.contact_send).performClick();
        // Sending closes the form, so the server has handled the request before the database is
        // read.
        waitFor(form::isFinishing);
        JsonArray forms = db().getAsJsonArray("vendor_forms");
        // The latest entry is read because other tests may already have added forms to
        // vendor_forms.
        JsonObject sent = forms.get(forms.size() - 1).getAsJsonObject();
        assertEquals("Where is my order?", sent.get("note").getAsString());
        assertEquals("01011112222", sent.get("phone_1").getAsString());
        assertEquals("Thank you, your message was sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j38_referralLinkGrantsTheNewUserACoupon() {
        // The referrer's customer id is kept, because the friend's stored free_coupon must equal
        // it.
        int referrer = signIn("j38-a").getId();
        Activity home = home().get();
        drawer(home, R.id.refer_a_friend);
        Intent chooser = started(home, Intent.ACTION_CHOOSER);
        // The share chooser wraps the actual share intent, and that intent's EXTRA_TEXT is the
        // referral link.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The referrer signs out first, so the friend signs in on a device with no signed-in user.
        signOut();

        // A new user opens the app from the shared link and signs in from the home drawer.
        Robolectric.buildActivity(AppScreen.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup();
        // Opening the launch screen with the link must set App.has_promocode before the friend's
        // home is built.
        waitFor(() -> App.has_promocode != null);
        try {
            Activity friendHome = home().get();
            signInFromDrawer(friendHome, "j38-b");
            waitFor(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("meltedor", 0).getString("free_coupon", "").isEmpty());
            // free_coupon records the referrer's id.
            assertEquals(String.valueOf(referrer), RuntimeEnvironment.getApplication().getSharedPreferences("meltedor", 0).getString("free_coupon", ""));
            String code = RuntimeEnvironment.getApplication().getSharedPreferences("meltedor", 0).getString("promocode_free", "");
            assertTrue(code.startsWith("20off_"));
            // The code is "20off_" followed by 12 characters, so it is 6 + 12 = 18 characters
            // long.
            assertEquals("20off_".length() + 12, code.length());
            // The same code must also be stored among the friend's promos on the server.
            assertTrue(customer("j38-b").getAsJsonArray("promos").toString().contains(code));
        } finally {
            // App.has_promocode is static and outlives this test, so it is cleared even when an
            // assertion fails.
            App.has_promocode = null;
        }
    }
}
