/*
 * Drives the order screens under Robolectric against the replacement store server, so each test
 * can check both what the screens show and what the server keeps. A test signs in a stub customer
 * under its own uid, places orders with raw HTTP calls made as that customer, and moves them
 * through statuses as the store's staff would. It then opens the list, details, rating and
 * store-review screens and checks their views, dialogs and toasts. The helpers share the inherited
 * `server` object, which `show` locks while a screen is built, and they rely on the inherited
 * `waitFor` and `admin` helpers.
 */
package com.meltedor.android.userapp.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.OrderDetailsView;
import com.meltedor.android.userapp.ui.activity.OrdersActivity;
import com.meltedor.android.userapp.ui.activity.Rating.OrderRating;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** After the order: the order list and details, cancelling, rating the order and rating the store. */
public class OrdersTest extends JobTest {

    /** Signs in a customer of its own and returns its customer id. */
    static int signIn(String uid) {
        // The stub sign-in reads the user from this pipe-separated property (uid, name, email,
        // phone), so each uid gets its own customer and email.
        System.setProperty("stub.user", uid + "|Tester|" + uid + "@example.com|01000000001");
        FirebaseAuth.getInstance().signInStubUser();
        // Clearing the user first makes the wait below end on this request's answer and not on a
        // user left over from an earlier test.
        ModelController.getInstance().getModel().setUser(null);
        // The stub token task is read with `getResult()` straight away, so no listener is needed
        // here.
        ModelController.getInstance().requestUserData(FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken());
        waitFor(() -> ModelController.getInstance().getModel().getUser() != null);
        return ModelController.getInstance().getModel().getUser().getId();
    }


    /** Places an order of 2 Juhayna-Milk at store 1 for the signed-in customer (cash) and returns its id. */
    static String placeOrder(String uid) {
        // Cash on delivery with an empty meta suffix, so the vendor entry is the only item of
        // `meta_data`.
        return placeOrder(uid, "COD", "");
    }

    static String placeOrder(String uid, String payment, String meta) {
        // `meta` is spliced in right after the vendor entry, inside the `meta_data` array. A
        // caller can add entries with a leading comma, or close the array and add fields beside
        // it. The id is read from the server's JSON reply.
        return server("POST", "/wp-json/wc/v3/orders", uid, "{\"payment_method\":\"" + payment + "\",\"customer_note\":\"\","
                + "\"billing\":{\"first_name\":\"Tester\",\"city\":\"Port Said\",\"state\":\"Al Sharq\",\"address_1\":\"St 1\",\"phone\":\"01000000001\"},"
                + "\"shipping_lines\":[{\"total\":\"10\"}],\"line_items\":[{\"product_id\":101,\"quantity\":2}],"
                + "\"meta_data\":[{\"key\":\"_vendor\",\"value\":\"1\"}" + meta + "]}").get("id").getAsString();
    }

    /** What the store's staff does: moves an order to a status. */
    static void move(String orderId, String status) throws Exception {
        // The status goes in as a query parameter of the admin route; other parameters can be
        // appended after it, as `delivery_fee` is in `listAndDetailsRules`.
        admin("admin/orders/" + orderId + "/status?status=" + status);
    }

    /** A store route of the replacement server, as the customer uid (or nobody) calls it. */
    static JsonObject server(String method, String path, String uid, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            // With a null uid no Authorization header is sent; otherwise the bearer token carries
            // the uid, so the call is made as that customer.
            if (uid != null) c.setRequestProperty("Authorization", "Bearer stub-token:" + uid);
            if (json != null) {
                c.setRequestProperty("Content-Type", "application/json");
                // `HttpURLConnection.getOutputStream` throws unless output was enabled first, so
                // this must come before the body is written.
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
            }
            // A reply with an error status makes `getInputStream` throw an IOException, which is
            // rethrown unchecked. A reply whose top level is not a JSON object fails in
            // `getAsJsonObject`.
            return new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Read without a customer token, so it returns the server's own view of the order, such as its
     * `total` and `status`.
     */
    static JsonObject order(String id) { return server("GET", "/wp-json/wc/v3/orders/" + id, null, null); }

    /** Shows a screen; its first network replies wait until it is on screen, as on a device. */
    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        synchronized (server) {
            return Robolectric.buildActivity(screen, intent).setup().get();
        }
    }

    /** Follows the home drawer item to the screen it opens. */
    static Intent fromDrawer(int item) {
        // Only the home screen is built; the drawer item's screen is not created, and the caller
        // gets the intent it would start.
        AreaSelectorActivity home = Robolectric.buildActivity(AreaSelectorActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    static OrdersActivity ordersList() {
        OrdersActivity list = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Returns once at least one row is bound, so callers can tap `getChildAt(0)` straight
        // away.
        waitFor(() -> rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * The same id is used both for the orders list and for the product-line list on the details
     * screen.
     */
    static RecyclerView rows(Activity a) { return a.findViewById(R.id.rv_market_list); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /** Taps the first order of the list and shows its details. */
    static OrderDetailsView details(OrdersActivity list) {
        // The tap only records the started intent; `show` then builds the details screen from that
        // intent while holding the server lock.
        rows(list).getChildAt(0).performClick();
        return show(OrderDetailsView.class, shadowOf(list).getNextStartedActivity());
    }

    /** The newest dialog on screen that passes the test. */
    static Dialog dialog(Predicate<Dialog> which) {
        waitFor(() -> true);
        // Waits until some shown dialog is both still showing and accepted by the predicate, so
        // the scan below has a match to stop on.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && which.test(d)));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan goes from the newest dialog to the oldest and has no lower bound, so it relies
        // on the match found by the wait above.
        for (int i = shown.size() - 1; ; i--) if (shown.get(i).isShowing() && which.test(shown.get(i))) return shown.get(i);
    }

    /**
     * The type checked is the appcompat `AlertDialog`, so framework alerts are skipped.
     */
    static AlertDialog alert() { return (AlertDialog) dialog(AlertDialog.class::isInstance); }

    /** Presses OK (or Continue, Close) on the alert shown. */
    static void ok() {
        // The positive button is whichever label the alert uses for OK, Continue or Close.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void trackMyOrders() throws Exception {
        signIn("i11-track");
        String id = placeOrder("i11-track");
        Intent mine = fromDrawer(R.id.nav_my_orders);
        OrdersActivity list = null;
        // Each of the three openings reuses the drawer's intent and builds a new list screen.
        for (int opened = 0; opened < 3; opened++) { // each time the list is shown, not left under the loader
            OrdersActivity shown = Robolectric.buildActivity(OrdersActivity.class, mine).setup().get();
            // Exactly one row is expected, because this uid's customer has only the order placed
            // above.
            waitFor(() -> rows(shown).getAdapter().getItemCount() == 1);
            list = shown;
        }
        View r = rows(list).getChildAt(0);
        assertEquals("Order " + id, text(r, R.id.tv_order_id));
        // A newly placed order is listed as Processing.
        assertEquals("Processing", text(r, R.id.tv_order_status));
        assertEquals("Fresh Market Al Sharq", text(r, R.id.tv_order_summary));

        OrderDetailsView d = details(list);
        assertEquals("#" + id, text(d, R.id.title));
        // The details header shows the server's total string unchanged.
        assertEquals(order(id).get("total").getAsString(), text(d, R.id.id_order));
        // Tapping the cart area loads the order's product lines into the list read next.
        d.findViewById(R.id.clickCart).performClick();
        RecyclerView lines = d.findViewById(R.id.rv_market_list);
        waitFor(() -> lines.getChildCount() == 1);
        assertEquals("Juhayna-Milk 1L", text(lines.getChildAt(0), R.id.product_name));
        // The quantity cell begins with the 2 ordered in `placeOrder`.
        assertTrue(text(lines.getChildAt(0), R.id.count).startsWith("2 "));

        // the store starts preparing it: pull to refresh shows the new step and no cancel
        move(id, "pending");
        // Calls the swipe-refresh callback directly, as a pull to refresh would.
        d.onRefresh();
        waitFor(() -> text(d, R.id.status_text).startsWith("يتم الأن تحضير طلبك"));
        // The drawable is compared by the resource id it was created from.
        assertEquals(R.drawable.verifi, shadowOf(((ImageView) d.findViewById(R.id.verify_shop)).getDrawable()).getCreatedFromResId());
        // `container_bottom` holds the cancel button, so GONE means cancelling is no longer
        // offered.
        assertEquals(View.GONE, d.findViewById(R.id.container_bottom).getVisibility());
    }

    @Test
    public void listAndDetailsRules() throws Exception {
        ModelController.getInstance().getModel().setUser(null);
        OrdersActivity signedOut = show(OrdersActivity.class, null);
        // With no user, the list screen starts `AppScreen` instead of loading orders.
        assertEquals(AppScreen.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        signIn("i11-rules");
        // A new uid has no orders, so the list shows its empty text.
        OrdersActivity none = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertEquals("لا توجد طلبات سابقه", text(none, R.id.empty_text));

        // part paid from the wallet, a coupon (its meta list closes early to add it), and a delivery
        // fee set by the store replacing the shipping
        String id = placeOrder("i11-rules", "COD_wallet", ",{\"key\":\"wallet_amount\",\"value\":\"20\"}],\"coupon_lines\":[{\"code\":\"WELCOME10\"}");
        // Setting `delivery_fee=15` together with `processing` makes the store's fee replace the
        // order's shipping.
        admin("admin/orders/" + id + "/status?status=processing&delivery_fee=15");
        JsonObject o = order(id);
        // For example, with a server total of 190, the amount to pay is 205, the shown total is
        // 215.00 (the 10 discount added back) and the cash part is 185.00 (205 minus the 20 from
        // the wallet).
        double total = o.get("total").getAsDouble() + 15; // to pay; the shown total adds the discount back
        // The WELCOME10 coupon gives a discount of exactly 10.
        assertEquals(10, o.get("discount_total").getAsDouble(), 0);
        View d = details(ordersList()).getWindow().getDecorView();
        // The currency suffix comes from the `pricess` string, after a space.
        String egp = " " + d.getContext().getString(R.string.pricess);
        // The fee is shown as a plain double, hence "15.0" and not "15.00".
        assertEquals("15.0", text(d, R.id.delivery));
        // `Locale.ENGLISH` keeps a dot as the decimal separator, whatever the JVM's default
        // locale.
        assertEquals(String.format(Locale.ENGLISH, "%.2f", total + 10), text(d, R.id.id_order));
        assertEquals("20.00" + egp, text(d, R.id.wallet_money));
        assertEquals(String.format(Locale.ENGLISH, "%.2f", total - 20) + egp, text(d, R.id.cash_money));
    }

    @Test
    public void anEmptyListShowsTheFirstOrderWhenShownAgain() throws Exception {
        signIn("i11-first");
        // The controller is kept so the same screen can be paused and resumed later.
        ActivityController<OrdersActivity> c = Robolectric.buildActivity(OrdersActivity.class).setup();
        waitFor(() -> c.get().findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        placeOrder("i11-first");
        c.pause().resume(); // back from the store after ordering
        // The resume alone must load the new order; no new screen is built.
        waitFor(() -> rows(c.get()).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, c.get().findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void cancelOrder() throws Exception {
        signIn("i11-cancel");
        String id = placeOrder("i11-cancel");
        OrderDetailsView d = details(ordersList());
        assertEquals(View.VISIBLE, d.findViewById(R.id.container_bottom).getVisibility());
        d.findViewById(R.id.cancel_btn).performClick();
        // Confirms the cancel in the alert.
        ok();
        // The status text shows the server's raw status word.
        waitFor(() -> text(d, R.id.status_text).equals("cancelled"));
        assertEquals("cancelled", order(id).get("status").getAsString());
        assertEquals("تم إلغاء طلبك بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.container_bottom).getVisibility());
    }

    @Test
    public void cancelNotAllowedOnceTheOrderMovedOn() throws Exception {
        signIn("i11-late");
        String id = placeOrder("i11-late");
        OrderDetailsView d = details(ordersList());
        move(id, "pending"); // the store accepts it while the screen is open
        d.findViewById(R.id.cancel_btn).performClick();
        // Confirming now sends a cancel that the server refuses, because the order is past
        // processing; the screen then shows `cancel_error` in a new alert.
        ok();
        assertEquals(d.getString(R.string.cancel_error), text(alert().getWindow().getDecorView(), android.R.id.message));
        // The refused cancel leaves the order's status as it was.
        assertEquals("pending", order(id).get("status").getAsString());
        // Closing the error alert finishes the details screen.
        ok();
        assertTrue(d.isFinishing());
        // opened again, the order past "processing" offers no cancel
        OrderDetailsView again = details(ordersList());
        assertEquals(View.GONE, again.findViewById(R.id.container_bottom).getVisibility());
    }

    @Test
    public void rateOrder() throws Exception {
        int customer = signIn("i11-rate");
        String id = placeOrder("i11-rate");
        // Only a completed order shows the rate button in its row.
        move(id, "completed");
        OrdersActivity list = ordersList();
        View rate = rows(list).getChildAt(0).findViewById(R.id.rateOrder);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        OrderRating rating = show(OrderRating.class, shadowOf(list).getNextStartedActivity());
        ((RatingBar) rating.findViewById(R.id.packagingRate)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.qualityRate)).setRating(5);
        ((TextView) rating.findViewById(R.id.orderComment)).setText("Fresh milk");
        rating.findViewById(R.id.addRate).performClick();
        // Confirms the alert shown after submitting, which closes the rating screen.
        ok();
        assertTrue(rating.isFinishing());

        // Reviews of store 1's orders; this test's review is expected first in the list.
        JsonObject review = server("GET", "/wp-json/wc/v2/reviews/order_reviews/1", null, null).getAsJsonObject("Data")
                .getAsJsonArray("order_reviews").get(0).getAsJsonObject();
        assertEquals(id, review.get("orderID").getAsString());
        assertEquals("Fresh milk", review.get("orderComment").getAsString());
        // Polls until the customer's `rated_orders` meta lists only this order, since the list
        // reads the rated state from it.
        waitFor(() -> server("GET", "/wp-json/wc/v3/customers/" + customer, null, null).toString()
                .contains("\"rated_orders\",\"value\":[\"" + id + "\"]"));
        View again = rows(ordersList()).getChildAt(0);
        // After rating, the row hides the rate button and shows the rated mark instead.
        assertEquals(View.GONE, again.findViewById(R.id.rateOrder).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rated).getVisibility());
    }

    @Test
    public void rateStoreAfterAnOrder() throws Exception {
        int customer = signIn("i11-store");
        placeOrder("i11-store");
        details(ordersList());
        // The store-review dialog is the one holding an `add_rate` view; opening the details of an
        // order from an unrated store brings it up.
        Dialog ask = dialog(d -> d.findViewById(R.id.add_rate) != null);
        // Store 1's reviews filtered to this customer; the reply keeps them under `order_reviews`
        // as well.
        String mine = "/wp-json/wc/v2/reviews/store_reviews/1?customer=" + customer;
        // fewer than 4 stars: asked to write the review, nothing sent
        ((RatingBar) ask.findViewById(R.id.rate)).setRating(3);
        ask.findViewById(R.id.add_rate).performClick();
        // Under 4 stars with no text, a toast asks for the review and nothing is sent, so the
        // count stays 0.
        assertEquals("من فضلك اكتب تقييمك", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server("GET", mine, null, null).getAsJsonObject("Data").getAsJsonArray("order_reviews").size());

        ((RatingBar) ask.findViewById(R.id.rate)).setRating(5);
        ((TextView) ask.findViewById(R.id.text)).setText("Quick and friendly");
        ask.findViewById(R.id.add_rate).performClick();
        waitFor(() -> "Thanks for your review".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject review = server("GET", mine, null, null).getAsJsonObject("Data").getAsJsonArray("order_reviews").get(0).getAsJsonObject();
        // The single 5-star rating comes back as an average of "5".
        assertEquals("5", review.get("averageRate").getAsString());
        assertEquals("Quick and friendly", review.get("orderComment").getAsString());

        // the store is rated now: opening an order of it again asks no more
        int dialogs = ShadowDialog.getShownDialogs().size();
        details(ordersList());
        Thread.sleep(500); // its reply on the store's reviews
        waitFor(() -> true);
        // Equal counts mean the store, now rated by this customer, was not offered for rating
        // again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
