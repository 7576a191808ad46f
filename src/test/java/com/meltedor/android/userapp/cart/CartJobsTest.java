package com.meltedor.android.userapp.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.HostGeocoder;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.ui.activity.AddImagePost;
import com.meltedor.android.userapp.ui.activity.AddTextPost;
import com.meltedor.android.userapp.ui.activity.AddVoicePost;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.MainActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.activity.OrderDetailsView;
import com.meltedor.android.userapp.ui.activity.OrdersActivity;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressCart;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.ui.fragment.AllPromoCodesFragment;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** One test per job of the cart and order area (J17–J21, J23), from the screen the app opens it from. */
public class CartJobsTest extends CartFlow {
    /** The order form a quick order opens: once the store's placeholder product is known, the order is placed. */
    private OrderResponse placeQuickOrder() throws Exception {
        CheckoutActivity checkout = next(CheckoutActivity.class);
        waitFor(() -> App.item_is_empty_id != -1);
        assertEquals(checkout.getString(R.string.checkout_order_placed_msg), place(checkout));
        return orders().get(0);
    }

    /** J18: the cart lists what was added with its totals; quantity steps and removals update them. */
    @Test
    public void cartShowsAndEditsItems() throws Exception {
        customer("i9-cart", HOME);
        MarketDataActivity page = store(1);
        add(101, 2);
        add(104, 1);
        page.findViewById(R.id.cart_container).performClick();
        CartActivity cart = next(CartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.rv_cart_product_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("54.00EGP", text(cart, R.id.total_price));
        assertEquals("10.00EGP", text(cart, R.id.tv_cart_delivery_price));
        assertEquals("7.56EGP", text(cart, R.id.tv_cart_additonal_tax)); // the store's 14 %
        assertEquals("71.56EGP", text(cart, R.id.tv_cart_total_price));

        clickRow(rows, 1, R.id.btn_cart_plus); // bread 10 → 2 units
        assertEquals(2, cartDb().FindCartItemById(104, -1).quantity);
        assertEquals("64.00EGP", text(cart, R.id.total_price));
        assertEquals("8.96EGP", text(cart, R.id.tv_cart_additonal_tax));
        assertEquals("82.96EGP", text(cart, R.id.tv_cart_total_price));
        clickRow(rows, 0, R.id.btn_cart_minus); // milk 2 → 1 unit
        assertEquals("5.88EGP", text(cart, R.id.tv_cart_additonal_tax));

        clickRow(rows, 0, R.id.btn_cart_remove); // milk 22 out: 20 left, below the minimum of 50
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("32.80EGP", text(cart, R.id.tv_cart_total_price));
        assertTrue(text(cart, R.id.minimumOrder).contains("50"));

        clickRow(rows, 0, R.id.btn_cart_remove);
        assertTrue(shown(cart, R.id.no_items));
        assertTrue(cartDb().getAll().isEmpty());
    }

    /** J19: below the store's minimum the checkout is refused; above it the order form opens for the cart's store. */
    @Test
    public void checkoutGateMinimumOrder() throws Exception {
        customer("i9-gate", HOME);
        MarketDataActivity page = store(1);
        open(MainActivity.class, new Intent(app(), MainActivity.class)); // the store list the page was opened from stays open
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        add(104, 2); // 20, the minimum is 50
        page.findViewById(R.id.cart_container).performClick();
        CartActivity cart = next(CartActivity.class);
        cart.findViewById(R.id.btn_checkout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(cart.getString(R.string.min_order_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(cart).getNextStartedActivity() == null);

        add(101, 2);
        cart.findViewById(R.id.btn_checkout).performClick();
        Intent form = started(CheckoutActivity.class); // and no store page first
        assertEquals("10", form.getStringExtra("shipping"));
        assertEquals(1, form.getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0));
        assertTrue(cart.isFinishing());
    }

    /** J20: without a delivery address the cart leads to the map and the address form, which saves it and opens checkout. */
    @Test
    @Config(shadows = HostGeocoder.class)
    public void addAddressForOrder() throws Exception {
        customer("i9-addr", null);
        MarketDataActivity page = store(1);
        add(101, 3);
        MapVendors map = checkout(page, MapVendors.class);
        deliverTo(map, HOME);
        AddAddressCart form = next(AddAddressCart.class);
        assertEquals("بورسعيد", text(form, R.id.city));
        form.findViewById(R.id.add_new_address).performClick(); // street, building, floor and flat are empty
        assertEquals(form.getString(R.string.building), ((EditText) form.findViewById(R.id.building)).getError().toString());
        saveAddress(form, "Port St", "12", "3", "9");
        CheckoutActivity checkout = next(CheckoutActivity.class);
        assertEquals("31.26,32.3", App.defaultAddress.getCoordinates());
        assertTrue(serverGet("wp-json/wc/v3/customers/" + model().getUser().getId()).contains("31.26,32.3"));
        assertEquals("Port St-12-3-9", model().getUser().getBilling().getAddress1());
        assertEquals("Subtotal: 66.00 EGP", text(checkout, R.id.checkout_subtotal));
    }

    /** J21: a valid cart goes through checkout with a scheduled time and a coupon, posts the order once and empties the cart. */
    @Test
    public void placeOrderFromCart() throws Exception {
        customer("i9-order", HOME);
        MarketDataActivity page = store(1);
        add(101, 2);
        add(104, 1);
        CheckoutActivity checkout = checkout(page, CheckoutActivity.class);
        assertEquals("0100", text(checkout, R.id.checkout_phone)); // the signed-in user's
        checkout.findViewById(R.id.checkout_schedule).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String picked = text(checkout, R.id.picked_time);
        ((EditText) checkout.findViewById(R.id.checkout_coupon_code)).setText("WELCOME10");
        checkout.findViewById(R.id.checkout_apply_coupon).performClick();
        waitFor(() -> shown(checkout, R.id.checkout_discount));
        assertEquals("To pay: 61.56 EGP", text(checkout, R.id.checkout_total)); // 54 + 7.56 tax + 10 fee − 10

        assertEquals(checkout.getString(R.string.checkout_order_placed_msg), place(checkout));
        assertEquals(1, orders().size());
        OrderResponse o = orders().get(0);
        assertEquals(2, o.getLineItems().size());
        assertEquals(2, o.getLineItems().get(0).getQuantity());
        assertEquals("10.00", o.getShippingTotal());
        assertEquals("10.00", o.getDiscountTotal());
        assertEquals("54.00", o.getTotal()); // the store's total leaves taxes to the app
        assertEquals(picked, meta(o, "delivery_time"));
        assertEquals("COD", o.getPaymentMethod());
        assertEquals("Nour Ali", o.getBilling().getFirstName());
        assertTrue(cartDb().getAll().isEmpty());
    }

    /** J17: the store page's coupon reaches checkout; my promo codes open from checkout and a tap copies one. */
    @Test
    public void useDiscounts() throws Exception {
        customer("i9-coupon", HOME);
        MarketDataActivity page = store(1);
        page.findViewById(R.id.useCoupon).performClick();
        assertEquals("WELCOME10-1", App.useCoupon);
        add(101, 3);
        CheckoutActivity checkout = checkout(page, CheckoutActivity.class);
        waitFor(() -> shown(checkout, R.id.checkout_discount));
        assertEquals("WELCOME10", text(checkout, R.id.checkout_coupon_code));
        assertEquals("Discount: 10.00 EGP", text(checkout, R.id.checkout_discount));

        api().SetPromoCodeToUser(String.valueOf(model().getUser().getId()),
                RequestBody.create(MediaType.parse("text/plain"), "SWEET15")).execute();
        checkout.findViewById(R.id.checkout_my_codes).performClick();
        AllPromoCodesFragment codes = next(AllPromoCodesFragment.class);
        RecyclerView list = codes.findViewById(R.id.rv_market_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0, 0);
        ClipboardManager clip = (ClipboardManager) codes.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SWEET15", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** J23 (text): the store page's quick order by text, after emptying the cart as asked, reaches the server with its text. */
    @Test
    public void quickOrderByText() throws Exception {
        customer("i9-text", HOME);
        MarketDataActivity page = store(1);
        add(104, 1);
        page.findViewById(R.id.text_container).performClick();
        AddTextPost post = next(AddTextPost.class);
        ((EditText) post.findViewById(R.id.text)).setText("2 kg oranges and a bag of rice");
        post.findViewById(R.id.add_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // empty the cart
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cartDb().getAll().isEmpty());
        OrderResponse o = placeQuickOrder();
        assertEquals("2 kg oranges and a bag of rice", o.getCustomerNote());
        assertEquals("10.00", o.getShippingTotal());
        assertEquals(1, o.getLineItems().size());
    }

    /** J23, J24 (photo): picked photos are uploaded by the checkout, the order's note lists their addresses and its details show them. */
    @Test
    public void quickOrderByPhoto() throws Exception {
        customer("i9-photo", HOME);
        MarketDataActivity page = store(1);
        page.findViewById(R.id.image_container).performClick();
        AddImagePost post = next(AddImagePost.class);
        Uri photo = Uri.parse("content://gallery.example/photo/7"); // what the gallery app hands back
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(post.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        for (int n = 0; n < 2; n++) { // two photos
            post.findViewById(R.id.image_post_add).performClick();
            Intent pick = shadowOf(post).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(post).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        }
        post.findViewById(R.id.add_order).performClick();
        String note = placeQuickOrder().getCustomerNote();
        assertTrue(note, note.matches("(http://127\\.0\\.0\\.1:\\d+/media/upload\\d+\\.jpg-!-){2}"));
        assertEquals(png.size(), serverBytes(note.split("-!-")[1]).length);

        RecyclerView orders = open(OrdersActivity.class, new Intent()).findViewById(R.id.rv_market_list);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        clickRow(orders, 0, 0);
        assertEquals(2, ((RecyclerView) next(OrderDetailsView.class).findViewById(R.id.rv_market_list)).getAdapter().getItemCount());
    }

    /** J23 (voice): holding the record button records; the checkout uploads the recording as the order's note. */
    @Test
    public void quickOrderByVoice() throws Exception {
        customer("i9-voice", HOME);
        MarketDataActivity page = store(1);
        page.findViewById(R.id.voice_container).performClick();
        AddVoicePost post = next(AddVoicePost.class);
        shadowOf(post.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        touch(post.findViewById(R.id.recording), MotionEvent.ACTION_DOWN, 800);
        java.lang.reflect.Field path = AddVoicePost.class.getDeclaredField("voiceStoragePath");
        path.setAccessible(true);
        File recorded = new File((String) path.get(post));
        assertEquals(new File(post.getExternalCacheDir(), "MelteDor"), recorded.getParentFile());
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // what the host's recorder wrote
        touch(post.findViewById(R.id.recording), MotionEvent.ACTION_UP, 0);
        assertTrue(shown(post, R.id.recordingrel2));
        post.findViewById(R.id.add_order).performClick();
        String note = placeQuickOrder().getCustomerNote();
        assertTrue(note, note.endsWith(".m4a-!-"));
        assertEquals(8, serverBytes(note.replace("-!-", "")).length);
    }
}
