package com.meltedor.android.userapp.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.SmallMetaDatum;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.TransactionsDao;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared steps of the cart and order tests: a customer signed in and loaded by the app's start
 * screen (with saved delivery addresses and store-side fields as asked), a store page, products put
 * in the cart as the product cards do, and the screens the app starts next.
 */
abstract class CartFlow extends JobTest {
    static final String HOME = "31.2600,32.3000"; // inside store 1's delivery area
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes what a test opened; the quick-order and NewCart screens stay attached to the user data otherwise. */
    @After
    public void closeScreens() throws Exception {
        settle(); // the screens' own work ends before they close
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) {
            if (c.get() instanceof IUserDataObserver) ModelController.getInstance().detachFromUserDataObservers((IUserDataObserver) c.get());
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        opened.clear();
        App.useCoupon = "";
        App.promocode_order = "";
        App.isQuickOrder = "false";
        App.defaultAddress = new AddressModel();
        FirebaseAuth.getInstance().signOut();
        model().setUser(null);
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static Model model() { return ModelController.getInstance().getModel(); }

    static StoreAPIInterface api() { return ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/"); }

    static TransactionsDao cartDb() {
        return Room.databaseBuilder(app(), AppDatabase.class, "CartDB").allowMainThreadQueries().build().TransactionsDao();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().get();
    }

    /** Opens the next app screen started, which must be of the given class. */
    <T extends Activity> T next(Class<T> expected) { return open(expected, started(expected)); }

    /** The Intent of the next app screen started (system requests such as permissions are passed over). */
    static Intent started(Class<? extends Activity> expected) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && i[0].getComponent() != null);
        if (!i[0].getComponent().getClassName().equals(expected.getName())) throw new AssertionError("started " + i[0]);
        return i[0];
    }

    /**
     * A new customer signed in with the sign-in stand-in. Addresses ("lat,lng", several joined by
     * ";", the first the default) are saved on the server as the address screens save them; admin
     * fields (e.g. "wallet=20") are set as the store would. The start screen then loads the customer.
     */
    void customer(String name, String latLng, String... adminFields) throws Exception {
        String uid = name + "-" + System.nanoTime();
        System.setProperty("stub.user", uid + "|Nour Ali|" + uid + "@mail.example|0100");
        String token = FirebaseAuth.getInstance().signInStubUser().getIdToken(true).getResult().getToken();
        model().setUser(null);
        App.defaultAddress = new AddressModel();
        cartDb().deleteAll();
        if (latLng != null) {
            List<String> saved = new ArrayList<>();
            for (String point : latLng.split(";")) saved.add(String.format("{\"city\":\"Port Said\",\"dist\":\"Al Sharq\",\"street\":\"Nile St\","
                    + "\"building\":\"4\",\"floor\":\"2\",\"flat\":\"%d\",\"selected\":%b,\"coordinates\":\"%s\"}", 7 + saved.size(), saved.isEmpty(), point));
            UserUpdateRequest r = new Gson().fromJson("{\"billing\":{\"address_1\":\"Nile St-4-2-7\",\"city\":\"Port Said\",\"state\":\"Al Sharq\"},"
                    + "\"meta_data\":[{\"key\":\"user_addresses\",\"value\":[" + new Gson().toJson("[" + String.join(",", saved) + "]") + "]}]}", UserUpdateRequest.class);
            api().updateUserData(token, r).execute();
        }
        if (adminFields.length > 0) admin("admin/customers/" + token + "?" + String.join("&", adminFields));
        open(AppScreen.class, new Intent());
        waitFor(() -> model().getUser() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Loads a store and makes it the selected one, as a store card does before opening its page. */
    static void market(int id) {
        model().setMarketList(null); // store lists other tests left behind
        model().setSearchList(null);
        model().setFilterList(null);
        model().setSingleDynamicMarket(null);
        ModelController.getInstance().getSuperMarketByID(id);
        waitFor(() -> model().getSingleDynamicMarket(id) != null);
        App.SelectedSuperMarket = model().getSingleDynamicMarket(id);
    }

    /** The store page of a store, as a store card opens it. */
    MarketDataActivity store(int id) {
        market(id);
        MarketDataActivity page = open(MarketDataActivity.class, new Intent().putExtra(DataExchangeParam.ARG_MARKET_ID, id));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return page;
    }

    /** Puts a quantity of a product of the selected store in the cart, as a product card does. */
    static void add(int productId, int quantity) throws Exception {
        if (!model().addToCart(app(), api().getProduct(productId, "publish").execute().body(), quantity, App.SelectedSuperMarket.getId(), -1))
            throw new AssertionError("cart refused " + productId);
    }

    /** The orders the server holds for the signed-in customer, newest first. */
    static List<OrderResponse> orders() throws Exception { return api().getOrders(model().getUser().getId(), 1).execute().body(); }

    /** From the store page through the cart's checkout button to the screen the cart starts. */
    <T extends Activity> T checkout(MarketDataActivity page, Class<T> expected) {
        page.findViewById(R.id.cart_container).performClick();
        next(CartActivity.class).findViewById(R.id.btn_checkout).performClick();
        return next(expected);
    }

    /** Types the phone, places the order and returns the message of the dialog that answers. */
    static String place(CheckoutActivity c) {
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) c.findViewById(R.id.checkout_phone)).setText("01001234567");
        c.findViewById(R.id.checkout_place_order).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return dialogMessage();
    }

    static String dialogMessage() { return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString(); }

    /** A route of the replacement server (or an address it gave), read raw. */
    static String serverGet(String path) { return new String(serverBytes(server.url() + "/" + path), StandardCharsets.UTF_8); }

    static byte[] serverBytes(String url) {
        try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    /** Clicks row n of a list, or a view of it. */
    static void clickRow(RecyclerView list, int n, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View row = list.getLayoutManager().findViewByPosition(n);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /** Searches a point on a map screen (the Places box takes "lat,lng") and delivers there. */
    static void deliverTo(androidx.appcompat.app.AppCompatActivity map, String latLng) {
        EditText search = (EditText) map.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText(latLng);
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shown(map, R.id.address_con));
        map.findViewById(R.id.deliver_here).performClick();
    }

    /** Fills street, building, floor and flat of an address form and saves it. */
    static void saveAddress(Activity form, String street, String building, String floor, String flat) {
        ((EditText) form.findViewById(R.id.street)).setText(street);
        ((EditText) form.findViewById(R.id.building)).setText(building);
        ((EditText) form.findViewById(R.id.floor)).setText(floor);
        ((EditText) form.findViewById(R.id.flat)).setText(flat);
        form.findViewById(R.id.add_new_address).performClick();
    }

    /** Presses or releases a view, then lets the given time pass (the host plays the app's sounds). */
    static void touch(View v, int action, long thenMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMs));
    }

    static String meta(OrderResponse o, String key) {
        for (SmallMetaDatum m : o.getMeta_data()) if (m.getKey().equals(key)) return m.getValue();
        return null;
    }
}
