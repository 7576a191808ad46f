package com.meltedor.android.userapp.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.firebase.ui.auth.SignInActivity;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.HostGeocoder;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.NewCart;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.AddImagePost;
import com.meltedor.android.userapp.ui.activity.AddTextPost;
import com.meltedor.android.userapp.ui.activity.AddVoicePost;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressCheckout;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddCheckoutMap;
import com.meltedor.android.userapp.ui.activity.addresses.editAddress.EditAddressCheckout;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The rules the cart and order jobs rest on: cart lines and totals, store rules, checkout gates and refusals, wallet use. */
public class CartRulesTest extends CartFlow {
    private static Product product(int id, String price) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"Domty-White cheese\",\"price\":\"" + price + "\",\"type\":\"variable\"}", Product.class);
    }

    private CheckoutActivity checkoutForm() {
        return open(CheckoutActivity.class, new Intent().putExtra("shipping", new UserCart(app()).getMarketDeliveryFeesValue())
                .putExtra(DataExchangeParam.ARG_MARKET_ID, App.SelectedSuperMarket.getId()));
    }

    /** Model: the same product and variation again raises the quantity, another variation is its own line; one store per cart. */
    @Test
    public void cartLinesAndTotals() throws Exception {
        cartDb().deleteAll();
        market(1);
        add(101, 1);
        add(101, 2);
        assertEquals(1, cartDb().getAll().size());
        assertEquals(3, cartDb().FindCartItemById(101, -1).quantity);
        App.variation_txt = "250 g";
        assertTrue(model().addToCart(app(), product(103, "30"), 1, 1, 1031));
        App.variation_txt = "500 g";
        assertTrue(model().addToCart(app(), product(103, "50"), 2, 1, 1032));
        assertEquals("250 g", cartDb().FindCartItemById(103, 1031).Variation_txt);
        assertEquals(2, cartDb().FindCartItemById(103, 1032).quantity);
        UserCart cart = new UserCart(app());
        assertEquals(10 + 3 * 22 + 30 + 2 * 50, cart.getTotalPrice(), 0.001); // the total carries the delivery fee
        assertEquals("50", cart.getMarketMinOrderValue());
        assertEquals("14", cart.getHasTaxes());

        market(2);
        assertFalse(model().addToCart(app(), api().getProduct(201, "publish").execute().body(), 1, 2, -1));
        assertEquals(3, cartDb().getAll().size());
        assertTrue(model().addToCartReplace(app(), api().getProduct(201, "publish").execute().body(), 2, 2, -1));
        assertEquals(1, cartDb().getAll().size());
        assertEquals(2 * 120, cart.getTotalPrice(), 0.001); // store 2 delivers for free and has no taxes
        assertEquals(2, cart.getMarketId());
        assertEquals("0", cart.getHasTaxes());
    }

    /** CartFragment: a store that delivers itself, a cart below its minimum, no taxes; minus stops at one unit. */
    @Test
    public void cartScreenFollowsStoreRules() throws Exception {
        customer("i9-rules-cart", HOME);
        market(4);
        add(402, 1);
        CartActivity cart = open(CartActivity.class, new Intent());
        assertEquals(cart.getString(R.string.delivery_vendor), text(cart, R.id.vendorDelivery));
        assertTrue(text(cart, R.id.minimumOrder).contains("60"));
        assertFalse(shown(cart, R.id.additional_tax));
        assertEquals("60.00EGP", text(cart, R.id.tv_cart_total_price)); // 45 + fee 15
        clickRow(cart.findViewById(R.id.rv_cart_product_list), 0, R.id.btn_cart_minus);
        assertEquals(1, cartDb().FindCartItemById(402, -1).quantity);
        assertEquals("60.00EGP", text(cart, R.id.tv_cart_total_price));
    }

    /** A product name ending in its only hyphen is shown whole in the cart. */
    @Test
    public void nameEndingInItsOnlyHyphenIsShownWhole() throws Exception {
        customer("i9-rules-hyphen", HOME);
        market(1);
        assertTrue(model().addToCart(app(), new Gson().fromJson("{\"id\":104,\"name\":\"Fino-\",\"price\":\"10\"}", Product.class), 6, 1, -1));
        CartActivity cart = open(CartActivity.class, new Intent());
        RecyclerView list = cart.findViewById(R.id.rv_cart_product_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals("Fino-", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_cart_product_name)).getText().toString());
    }

    /** Distance pricing: the cart hides fee and total, NewCart charges 10 per km, the order form the store's price per km. */
    @Test
    public void distancePricedDelivery() throws Exception {
        admin("admin/stores/1?price_per_km=4");
        try {
            customer("i9-rules-km", HOME);
            market(1);
            add(101, 3);
            CartActivity cart = open(CartActivity.class, new Intent());
            assertTrue(shown(cart, R.id.deliveryHint));
            assertFalse(shown(cart, R.id.deliveryFeesContainer));
            assertFalse(shown(cart, R.id.TotalOrderContainer));

            float km = ServiceGenerator.newService(StoreAPIInterface.class, "https://maps.googleapis.com/maps/api/distancematrix/")
                    .getDistance("31.2640, 32.3040", "31.2600 ,32.3000", "key").blockingFirst()
                    .getRows().get(0).getElements().get(0).getDistance().getValue() / 1000f;
            NewCart newCart = open(NewCart.class, new Intent());
            newCart.findViewById(R.id.btn_checkout).performClick();
            Intent form = started(CheckoutActivity.class);
            assertEquals(String.valueOf(km * 10), new UserCart(app()).getMarketDeliveryFeesValue());

            CheckoutActivity checkout = open(CheckoutActivity.class, form);
            String fee = String.format(Locale.ENGLISH, "Delivery: %.2f EGP", km * 4);
            waitFor(() -> text(checkout, R.id.checkout_delivery).equals(fee));
        } finally {
            admin("admin/stores/1?price_per_km=0");
        }
    }

    /** CartFragment gates: a closed store is refused; an address outside the store's area sends the user to the map. */
    @Test
    public void checkoutGatesClosedStoreAndArea() throws Exception {
        customer("i9-rules-gates", HOME);
        market(3); // seeded closed
        add(301, 2);
        CartActivity cart = open(CartActivity.class, new Intent());
        cart.findViewById(R.id.btn_checkout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(cart.getString(R.string.vendor_closed_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(cart.getString(R.string.vendor_closed), text(cart, R.id.minimumOrder));

        cartDb().deleteAll();
        market(4); // Ismailia: the Port Said address is outside its area
        add(402, 2);
        open(CartActivity.class, new Intent()).findViewById(R.id.btn_checkout).performClick();
        assertEquals("from_check", started(MapVendors.class).getStringExtra("checkout"));
        assertEquals("cart", App.addressContext);
    }

    /** Signed out, the cart's checkout signs in first, then runs the gates: no address is loaded, so the map opens. */
    @Test
    public void checkoutSignsInFirst() throws Exception {
        System.setProperty("stub.user", "i9-rules-signin-" + System.nanoTime());
        cartDb().deleteAll();
        market(1);
        add(101, 3);
        CartActivity cart = open(CartActivity.class, new Intent());
        cart.findViewById(R.id.btn_checkout).performClick();
        Intent signIn = started(SignInActivity.class);
        Activity screen = open(SignInActivity.class, signIn);
        shadowOf(cart).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("from_check", started(MapVendors.class).getStringExtra("checkout"));

        CheckoutActivity checkout = checkoutForm(); // the order form refuses to place it without an address
        ((EditText) checkout.findViewById(R.id.checkout_phone)).setText("0100");
        checkout.findViewById(R.id.checkout_place_order).performClick();
        assertEquals(checkout.getString(R.string.checkout_address_required), ShadowToast.getTextOfLatestToast());
        assertEquals("checkout", started(ChangeLocation.class).getStringExtra("context"));
        assertTrue(orders().isEmpty());
    }

    /** CheckoutActivity refusals: no phone, an unknown code, a used-up code (the store refuses the order; the cart stays). */
    @Test
    public void checkoutRefusals() throws Exception {
        customer("i9-rules-refuse", HOME);
        market(1);
        add(101, 3);
        CheckoutActivity checkout = checkoutForm();
        ((EditText) checkout.findViewById(R.id.checkout_phone)).setText(""); // the user's own phone is filled in
        checkout.findViewById(R.id.checkout_place_order).performClick();
        assertEquals(checkout.getString(R.string.required), ((EditText) checkout.findViewById(R.id.checkout_phone)).getError().toString());

        EditText code = checkout.findViewById(R.id.checkout_coupon_code);
        code.setText("NOSUCHCODE");
        checkout.findViewById(R.id.checkout_apply_coupon).performClick();
        waitFor(() -> code.getError() != null);
        assertEquals("", App.promocode_order);

        code.setText("OLD5"); // its one use is spent
        checkout.findViewById(R.id.checkout_apply_coupon).performClick();
        waitFor(() -> App.promocode_order.equals("OLD5"));
        assertEquals(checkout.getString(R.string.checkout_order_failed), place(checkout));
        assertTrue(orders().isEmpty());
        assertEquals(1, cartDb().getAll().size());
        assertTrue(checkout.findViewById(R.id.checkout_place_order).isEnabled());
    }

    /** A fixed and a percent coupon (sale lines left out) take off at checkout what the store takes off the order. */
    @Test
    public void couponDiscountsMatchTheOrder() throws Exception {
        customer("i17-coupons", HOME);
        api().CreateNewCoupon(new Gson().fromJson("{\"code\":\"I17-PCT15\",\"amount\":\"15\",\"discount_type\":\"percent\",\"exclude_sale_items\":true}",
                RequestCreateCoupon.class)).execute(); // as SWEET15, whose one use other tests keep
        for (String[] c : new String[][]{{"WELCOME10", "10.00", "250.00"}, {"I17-PCT15", "21.00", "239.00"}}) { // cake 120 on sale, cheesecake 140
            market(2);
            add(201, 1);
            add(202, 1);
            CheckoutActivity checkout = checkoutForm();
            ((EditText) checkout.findViewById(R.id.checkout_coupon_code)).setText(c[0]);
            checkout.findViewById(R.id.checkout_apply_coupon).performClick();
            waitFor(() -> shown(checkout, R.id.checkout_discount));
            assertEquals("Discount: " + c[1] + " EGP", text(checkout, R.id.checkout_discount));
            assertEquals("To pay: " + c[2] + " EGP", text(checkout, R.id.checkout_total));
            assertEquals(checkout.getString(R.string.checkout_order_placed_msg), place(checkout));
            assertEquals(c[1], orders().get(0).getDiscountTotal());
            assertEquals(c[2], orders().get(0).getTotal());
        }
    }

    /**
     * Changing the address from checkout: a saved address outside the store's area is refused, one inside becomes the
     * default; a new one added on the map and an edited one come back to checkout as the default.
     */
    @Test
    @Config(shadows = HostGeocoder.class)
    public void checkoutAddressChanges() throws Exception {
        customer("i9-rules-pick", "30.5960,32.2700;" + HOME); // the default is in Ismailia
        market(1);
        add(101, 3);
        CheckoutActivity checkout = checkoutForm();
        checkout.findViewById(R.id.checkout_change_address).performClick();
        ChangeLocation saved = next(ChangeLocation.class);
        RecyclerView list = saved.findViewById(R.id.locationRecycler);
        clickRow(list, 0, 0);
        assertEquals(saved.getString(R.string.areas_error), dialogMessage());
        assertFalse(saved.isFinishing());
        clickRow(list, 1, 0);
        assertTrue(saved.isFinishing());
        assertEquals(HOME, App.defaultAddress.getCoordinates());
        waitFor(() -> serverGet("wp-json/wc/v3/customers/" + model().getUser().getId()).contains("true,\\\"coordinates\\\":\\\"" + HOME));

        checkout.findViewById(R.id.checkout_change_address).performClick();
        next(ChangeLocation.class).findViewById(R.id.addNew).performClick();
        AddCheckoutMap map = next(AddCheckoutMap.class);
        deliverTo(map, "31.2700,32.2900");
        AddAddressCheckout form = next(AddAddressCheckout.class);
        saveAddress(form, "Sea St", "5", "1", "2");
        waitFor(form::isFinishing);
        assertEquals("31.27,32.29", App.defaultAddress.getCoordinates());
        assertEquals("Sea St-5-1-2", model().getUser().getBilling().getAddress1());

        checkout.findViewById(R.id.checkout_edit_address).performClick();
        EditAddressCheckout edit = next(EditAddressCheckout.class);
        ((EditText) edit.findViewById(R.id.flat)).setText("9");
        edit.findViewById(R.id.add_new_address).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Sea St-5-1-9", model().getUser().getBilling().getAddress1());
        assertTrue(serverGet("wp-json/wc/v3/customers/" + model().getUser().getId()).contains("\\\"flat\\\":\\\"9\\\""));
    }

    /** Wallet: paying part of the total adds "_wallet" to the method, paying all of it makes it "wallet"; the balance is debited. */
    @Test
    public void walletPaysPartOrAll() throws Exception {
        for (String[] c : new String[][]{{"20", "COD_wallet", "20.0"}, {"500", "wallet", "85.24"}}) {
            customer("i9-rules-wallet", HOME, "wallet=" + c[0]);
            market(1);
            add(101, 3); // 66 + 9.24 tax + 10 fee = 85.24
            CheckoutActivity checkout = checkoutForm();
            ((CheckBox) checkout.findViewById(R.id.checkout_use_wallet)).setChecked(true);
            assertEquals(checkout.getString(R.string.checkout_order_placed_msg), place(checkout));
            OrderResponse o = orders().get(0);
            assertEquals(c[1], o.getPaymentMethod());
            assertEquals(c[2], meta(o, "wallet_amount"));
            double left = Double.parseDouble(c[0]) - Double.parseDouble(c[2]);
            waitFor(() -> serverGet("wp-json/wc/v2/wallet/" + model().getUser().getId()).contains(String.format(Locale.ROOT, "\"%.2f\"", left)));
            closeScreens();
        }
    }

    /** Quick orders refuse an empty text, a missing or too short recording and no photo. */
    @Test
    public void quickOrderInputChecks() throws Exception {
        Intent from = new Intent().putExtra("MARKET_ID", 1).putExtra("shipping", "10");
        AddTextPost text = open(AddTextPost.class, from);
        text.findViewById(R.id.add_order).performClick();
        assertEquals("قم بكتابة طلبك أولا", ShadowToast.getTextOfLatestToast());

        AddVoicePost voice = open(AddVoicePost.class, from);
        touch(voice.findViewById(R.id.recording), MotionEvent.ACTION_DOWN, 300); // a short tap records nothing
        touch(voice.findViewById(R.id.recording), MotionEvent.ACTION_UP, 1000);
        voice.findViewById(R.id.add_order).performClick();
        assertEquals("عليك تسجيل صوتي اولا", ShadowToast.getTextOfLatestToast());

        AddImagePost photos = open(AddImagePost.class, from);
        photos.findViewById(R.id.add_order).performClick();
        assertEquals(photos.getString(R.string.image_post_empty), ShadowToast.getTextOfLatestToast());
    }
}
