/*
 * Checks the guards behind the account jobs. These cover drawer items when signed out, phone
 * validation, the default and last address, required form fields, paid and recreated wallet
 * top-ups, the points threshold, stores on hold, the contact form, and the referral link from the
 * store list. Most tests build the screen under test directly with Robolectric instead of
 * navigating to it, and each uses its own customer id on the replacement server. Where input is
 * rejected, the test asserts that the server's record is unchanged, not just that a message
 * appeared.
 */
package com.meltedor.android.userapp.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.ActivityOfWallet;
import com.meltedor.android.userapp.ui.activity.ChargeWallet;
import com.meltedor.android.userapp.ui.activity.ContactUs;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressProfile;
import com.meltedor.android.userapp.ui.adapter.AddressRecycler;
import com.meltedor.android.userapp.ui.fragment.EditProfileFragment;
import com.meltedor.android.userapp.ui.fragment.PointsFragment;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.ui.fragment.ShoppingListFragment;
import com.meltedor.android.userapp.paymentGateWay.PaymentScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account jobs rest on. */
public class AccountRulesTest extends AccountTest {
    /**
     * This is the toast every signed-out drawer item must raise, compared as the app's exact
     * literal.
     */
    private static final String LOGIN_FIRST = "عليك تسجيل الدخول أولا";

    @Test
    public void cancelledSignInAndSignedOutItemsDoNothing() {
        Activity home = home().get();
        drawer(home, R.id.nav_logout);
        // When signed out, the nav_logout item starts sign-in for a result. Delivering
        // RESULT_CANCELED must leave no user.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> true);
        assertNull(user());
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens started so far
        for (int item : new int[]{R.id.nav_profile, R.id.nav_loyalty_points, R.id.nav_shopping_list, R.id.refer_a_friend}) {
            ShadowToast.reset();
            drawer(home, item);
            assertEquals(LOGIN_FIRST, ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void phoneNumbersAreCheckedBeforeAnythingIsSent() {
        signIn("r-phone");
        EditProfileFragment edit = Robolectric.buildActivity(EditProfileFragment.class).setup().get();
        // Each pair is an input and the app's message for it. The empty case is compared with a
        // literal, and the others with the app's own string resources.
        String[][] cases = {{"", "Please enter your phone number"}, {"12345", edit.getString(R.string.enter_correct_number)},
                {"010", edit.getString(R.string.enter_correct_num)}, {"+2010", edit.getString(R.string.enter_valid_num)},
                {"0661", edit.getString(R.string.enter_land_num)}};
        for (String[] c : cases) {
            ((EditText) edit.findViewById(R.id.phone)).setText(c[0]);
            edit.findViewById(R.id.edit_profile).performClick();
            // The input itself is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0], View.GONE, edit.findViewById(R.id.show_loading2).getVisibility()); // the user can correct it
        }
        waitFor(() -> true);
        assertFalse(edit.isFinishing());
        // None of the five rejected inputs may reach the server, so the stored phone is still
        // empty.
        assertEquals("", customer("r-phone").getAsJsonObject("billing").get("phone").getAsString());
    }

    @Test
    public void theDefaultAndTheLastAddressAreKept() {
        String one = "{'city':'Port Said','coordinates':'31.26,32.30','street':'A','building':'1','dist':'East','floor':'1','flat':'1','selected':";
        JsonArray value = new JsonArray();
        // Single quotes are turned into double quotes to make valid JSON. The meta value is an
        // array holding one string, and that string contains the JSON text of two addresses, the
        // first one selected.
        value.add(("[" + one + "true}," + one + "false}]").replace('\'', '"'));
        JsonObject meta = new JsonObject(), body = new JsonObject();
        meta.addProperty("key", "user_addresses");
        meta.add("value", value);
        body.add("meta_data", new JsonArray());
        body.getAsJsonArray("meta_data").add(meta);
        // The addresses are written as the customer's user_addresses meta entry through the v3
        // customers path.
        post("/wp-json/wc/v3/customers/stub-token:r-addr", body.toString());
        signIn("r-addr");
        ProfileFragment profile = Robolectric.buildActivity(ProfileFragment.class).setup().get();
        AddressRecycler list = (AddressRecycler) ((RecyclerView) profile.findViewById(R.id.address_recycler)).getAdapter();
        // Removing index 0, the default address, is refused: the count stays at 2 and a dialog is
        // shown.
        list.removeItem(0);
        assertEquals(2, list.getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Removing the non-default address at index 1 goes through, leaving one address on the
        // server.
        list.removeItem(1);
        waitFor(() -> addresses("r-addr").size() == 1);
        // The last remaining address cannot be removed, and after a wait the server still holds
        // it.
        list.removeItem(0);
        assertEquals("You must keep at least one address", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(1, addresses("r-addr").size());
    }

    @Test
    public void anAddressNeedsEveryField() {
        signIn("r-form");
        // The extras open an empty new-address form. Only city and building are filled, so street
        // and flat must show errors and nothing may be saved.
        AddAddressProfile form = Robolectric.buildActivity(AddAddressProfile.class,
                new Intent().putExtra("address", false).putExtra("data", "")).setup().get();
        ((EditText) form.findViewById(R.id.city)).setText("Port Said");
        ((EditText) form.findViewById(R.id.building)).setText("3");
        form.findViewById(R.id.add_new_address).performClick();
        waitFor(() -> true);
        assertNotNull(((EditText) form.findViewById(R.id.street)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.flat)).getError());
        assertNull(((EditText) form.findViewById(R.id.building)).getError());
        assertFalse(form.isFinishing());
        assertEquals(0, addresses("r-form").size());
    }

    @Test
    public void walletTopUpIsAddedOnlyWhenPaid() {
        signIn("r-wallet");
        ActivityOfWallet wallet = Robolectric.buildActivity(ActivityOfWallet.class).setup().get();
        waitFor(() -> wallet.findViewById(R.id.text).isShown());
        wallet.findViewById(R.id.chargeWallet).performClick();
        ChargeWallet charge = next(wallet, ChargeWallet.class);
        ((EditText) charge.findViewById(R.id.charge_amount)).setText("40");
        charge.findViewById(R.id.charge_button).performClick();
        Intent pay = shadowOf(charge).getNextStartedActivityForResult().intent;
        assertEquals(PaymentScreen.class.getName(), pay.getComponent().getClassName());
        // The typed "40" reaches the payment screen as "40.0", the text of the amount as a
        // floating-point number.
        assertEquals("40.0", pay.getStringExtra("amount"));
        shadowOf(charge).receiveResult(pay, Activity.RESULT_CANCELED, new Intent()); // the gateway declined
        assertEquals("The card payment was not completed", ShadowToast.getTextOfLatestToast());
        // A cancelled payment adds nothing to the wallet.
        assertEquals(0, customer("r-wallet").get("wallet").getAsDouble(), 0);

        charge.findViewById(R.id.charge_button).performClick();
        pay = shadowOf(charge).getNextStartedActivityForResult().intent;
        // A retry that returns RESULT_OK credits 40 to the server and to the app's user, closes
        // the screen and opens the wallet.
        shadowOf(charge).receiveResult(pay, Activity.RESULT_OK, new Intent());
        waitFor(charge::isFinishing);
        assertEquals(40, customer("r-wallet").get("wallet").getAsDouble(), 0);
        assertEquals(40, user().getWallet(), 0);
        assertNotNull(started(charge, ActivityOfWallet.class.getName()));
    }

    /** A top-up screen recreated (turned) while the card screen is open adds the amount it sent there. */
    @Test
    public void walletTopUpSurvivesARecreatedScreen() {
        signIn("r-wallet-turn");
        ActivityController<ChargeWallet> controller = Robolectric.buildActivity(ChargeWallet.class).setup();
        ((EditText) controller.get().findViewById(R.id.charge_amount)).setText("40");
        controller.get().findViewById(R.id.charge_button).performClick();
        // The request is captured before recreation, so its requestCode can be delivered to the
        // new instance.
        ShadowActivity.IntentForResult pay = shadowOf(controller.get()).getNextStartedActivityForResult();
        ChargeWallet charge = controller.recreate().get();
        // The recreated screen receives the original request code and must still credit the 40
        // typed into the instance it replaced.
        shadowOf(charge).callOnActivityResult(pay.requestCode, Activity.RESULT_OK, new Intent());
        waitFor(charge::isFinishing);
        assertEquals(40, customer("r-wallet-turn").get("wallet").getAsDouble(), 0);
    }

    @Test
    public void pointsBelowACardAreNotRedeemed() {
        // 1200 points fall short of the second card's cost (2600 left 100 in the redeem job).
        post("/admin/customers/stub-token:r-points", "points=1200");
        signIn("r-points");
        PointsFragment points = Robolectric.buildActivity(PointsFragment.class).setup().get();
        waitFor(() -> points.findViewById(R.id.show_loading2).getVisibility() != android.view.View.VISIBLE);
        points.findViewById(R.id.second).performClick();
        assertEquals("You don't have enough points", ShadowToast.getTextOfLatestToast());
        // The refusal happens before the confirmation step: no dialog is shown and the points stay
        // unchanged.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1200, customer("r-points").get("points").getAsInt());
    }

    @Test
    public void noListSaysSoAndListsOfStoresOnHoldAreDropped() {
        signIn("r-lists"); // no lists yet
        ShoppingListFragment none = Robolectric.buildActivity(ShoppingListFragment.class).setup().get();
        // With no lists, the screen shows its empty text.
        waitFor(() -> none.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        post("/wp-json/wc/v2/user/meta/stub-token:r-lists", "shopping_lists=104");
        post("/wp-json/wc/v2/user/meta/stub-token:r-lists", "shopping_lists=202");
        // Two lists are seeded and store 2 is put on hold, so only one row may remain below.
        post("/admin/stores/2", "on_hold=true");
        try {
            // The customer signs in again before the second screen is built.
            signIn("r-lists");
            ShoppingListFragment lists = Robolectric.buildActivity(ShoppingListFragment.class).setup().get();
            RecyclerView rows = lists.findViewById(R.id.rv_market_list);
            waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
            assertEquals(1, rows.getAdapter().getItemCount());
        } finally {
            // Store 2 is taken off hold even when an assertion fails, because other tests open its
            // banner and page.
            post("/admin/stores/2", "on_hold=false");
        }
    }

    @Test
    public void contactUsNeedsNamePhoneAndMessage() {
        // The count is taken first because other tests may add forms. A form that is missing
        // fields must not add any.
        int before = db().has("vendor_forms") ? db().getAsJsonArray("vendor_forms").size() : 0;
        ContactUs form = Robolectric.buildActivity(ContactUs.class).setup().get();
        ((EditText) form.findViewById(R.id.contact_name)).setText("Mona");
        form.findViewById(R.id.contact_send).performClick();
        waitFor(() -> true);
        assertNotNull(((EditText) form.findViewById(R.id.contact_phone1)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.contact_note)).getError());
        assertEquals(before, db().has("vendor_forms") ? db().getAsJsonArray("vendor_forms").size() : 0);
    }

    @Test
    public void theStoreListDrawerSharesTheReferralLinkToo() {
        int id = signIn("r-ref").getId();
        MainActivity stores = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(stores, R.id.refer_a_friend);
        Intent share = started(stores, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is a URL whose "link" query parameter is itself a URL, and it is that
        // inner URL's user_id that must equal the signed-in customer's id.
        Uri deep = Uri.parse(Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("link"));
        assertEquals(String.valueOf(id), deep.getQueryParameter("user_id"));
    }
}
