package com.meltedor.android.userapp.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.Billing;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.TransactionsDao;
import com.meltedor.android.userapp.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared steps of the cart and order tests: a signed-in customer brought in by the app's start
 * screen (with or without a saved delivery address on the server), a store page, products put in
 * the cart as the product cards do, and the screens the app starts next.
 */
abstract class CartFlow extends JobTest {
    static final String V3 = "https://shop.example/wp-json/wc/v3/";
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes what a test opened, so no screen stays attached to the app's observer lists. */
    @After
    public void closeScreens() {
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        App.useCoupon = "";
        App.promocode_order = "";
        App.isQuickOrder = "false";
        App.defaultAddress = new AddressModel();
        FirebaseAuth.getInstance().signOut();
        ModelController.getInstance().getModel().setUser(null);
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static StoreAPIInterface api() { return ServiceGenerator.createService(StoreAPIInterface.class, V3); }

    static TransactionsDao cartDb() {
        return Room.databaseBuilder(app(), AppDatabase.class, "CartDB").allowMainThreadQueries().build().TransactionsDao();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().get();
    }

    /** Opens the screen the app started last (after letting its work finish). */
    <T extends Activity> T next(Class<T> expected) {
        return open(expected, started(expected));
    }

    /** The Intent of the screen the app started last, which must be of the given class. */
    static Intent started(Class<? extends Activity> expected) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!i.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + i.getComponent().getClassName());
        return i;
    }

    /**
     * A customer signed in with the sign-in stand-in; with an address, it is saved on the server as
     * the address screens save it (billing and the user_addresses meta). The app's start screen
     * then loads the customer and picks the default address.
     */
    UserData customer(String uid, String latLng) throws Exception {
        System.setProperty("stub.user", uid + "|Test " + uid + "|" + uid + "@mail.example|0100");
        FirebaseAuth.getInstance().signInStubUser();
        ModelController.getInstance().getModel().setUser(null);
        App.defaultAddress = new AddressModel();
        cartDb().deleteAll();
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        if (latLng != null) {
            AddressModel a = new AddressModel();
            a.setCity("Port Said");
            a.setDist("Al Sharq");
            a.setStreet("Nile St");
            a.setBuilding("4");
            a.setFloor("2");
            a.setFlat("7");
            a.setSelected(true);
            a.setCoordinates(latLng);
            MetaDatum m = new MetaDatum();
            m.setKey("user_addresses");
            m.setValue(new ArrayList<>(List.of(new Gson().toJson(List.of(a)))));
            Billing b = new Billing();
            b.setAddress1("Nile St-4-2-7");
            b.setCity("Port Said");
            b.setState("Al Sharq");
            UserUpdateRequest r = new UserUpdateRequest();
            r.setBilling(b);
            r.setMetaData(new ArrayList<>(List.of(m)));
            api().updateUserData("stub-token:" + uid, r).execute();
        }
        open(AppScreen.class, new Intent());
        waitFor(() -> ModelController.getInstance().getModel().getUser() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return ModelController.getInstance().getModel().getUser();
    }

    /** Loads a store and makes it the selected one, as a store card does before opening its page. */
    static void market(int id) {
        ModelController.getInstance().getModel().setSingleDynamicMarket(null);
        ModelController.getInstance().getSuperMarketByID(id);
        waitFor(() -> ModelController.getInstance().getModel().getSingleDynamicMarket(id) != null);
        App.SelectedSuperMarket = ModelController.getInstance().getModel().getSingleDynamicMarket(id);
    }

    /** The store page of a store, as a store card opens it. */
    MarketDataActivity store(int id) {
        market(id);
        MarketDataActivity page = open(MarketDataActivity.class,
                new Intent(app(), MarketDataActivity.class).putExtra(DataExchangeParam.ARG_MARKET_ID, id));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return page;
    }

    /** Puts a quantity of a product (of the store open) in the cart, as a product card does. */
    static void add(int productId, int quantity) throws Exception {
        Product p = api().getProduct(productId, "publish").execute().body();
        if (!ModelController.getInstance().getModel().addToCart(app(), p, quantity, App.SelectedSuperMarket.getId(), -1))
            throw new AssertionError("cart refused " + productId);
    }

    /** The orders the server holds for the signed-in customer, newest first. */
    static List<OrderResponse> orders() throws Exception {
        return api().getOrders(ModelController.getInstance().getModel().getUser().getId(), 1).execute().body();
    }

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
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A route of the replacement server, read raw. */
    static String serverGet(String path) throws Exception {
        return new String(serverBytes(server.url() + "/" + path), java.nio.charset.StandardCharsets.UTF_8);
    }

    static byte[] serverBytes(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) { return in.readAllBytes(); }
    }

    static com.meltedor.android.userapp.model.Model model() { return ModelController.getInstance().getModel(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

    /** Clicks a view of row n of a list. */
    static void clickRow(RecyclerView list, int n, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View row = list.getLayoutManager().findViewByPosition(n);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    static String meta(OrderResponse o, String key) {
        for (com.meltedor.android.userapp.model.SmallMetaDatum m : o.getMeta_data()) if (m.getKey().equals(key)) return m.getValue();
        return null;
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
