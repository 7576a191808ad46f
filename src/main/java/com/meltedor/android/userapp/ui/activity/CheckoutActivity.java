/*
 * Runs a single checkout from opening to the placed order, passing most order fields through App
 * statics rather than arguments. onCreate reads the extras and resets those statics, findViews
 * builds the views and computes the cart subtotal and tax once, and onResume refreshes the address
 * and delivery distance whenever the user returns. Every input that changes the price (pickup,
 * wallet, coupon, distance) calls updateTotals, which also writes App.wallet and
 * App.isWalletTotal. placeOrder reads those values, sends the rest to PaymentScreen or straight to
 * uploadAndSubmit, and then submit hands the order to OrderSubmitter. The result comes back
 * through onOrderSubmitStatus.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.listener.IOrderSubmitObserver;
import com.meltedor.android.userapp.paymentGateWay.PaymentScreen;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.addresses.editAddress.EditAddressCheckout;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.adapter.CheckoutItemsAdapter;
import com.meltedor.android.userapp.ui.adapter.CheckoutRecycler;
import com.meltedor.android.userapp.ui.fragment.AllPromoCodesFragment;
import com.meltedor.android.userapp.ui.listener.listen_open_dialog;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.meltedor.android.userapp.webservice.dataGrabber.OrderSubmitter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order form opened by the cart, the address screens and the quick orders (text, voice, photos).
 * It shows the delivery address, the cart lines or the quick-order note, the delivery time, coupon,
 * wallet and payment choices with the totals. Placing the order sets the App order fields that
 * OrderSubmitter reads, uploads quick-order media to "media" (the note becomes the URLs joined
 * with "-!-"), and submits; a card payment goes through PaymentScreen first. On success the cart is
 * emptied and the result shown.
 */
public class CheckoutActivity extends AppCompatActivity implements IOrderSubmitObserver, listen_open_dialog {
    /**
     * Request code that onActivityResult checks to recognise the card payment's result.
     */
    private static final int RC_PAYMENT = 55;
    /**
     * Base addresses for the two store API versions called below.
     */
    private static final String SHOP_V2 = "https://shop.example/wp-json/wc/v2/";
    private static final String SHOP_V3 = "https://shop.example/wp-json/wc/v3/";

    /**
     * Delivery time sent as the order's "delivery_time"; the date picker replaces it.
     */
    String schedule;
    /**
     * "text", "voice" or "image" for a quick order, "" for a cart order.
     */
    String noteType;
    /**
     * True exactly when the caller passed a non-empty "customer_note_x" type; it switches off the
     * cart lines, wallet, notes and card payment.
     */
    boolean quickOrder;
    /**
     * File paths of the voice note or photos from the "customer_note" extra, uploaded one by one
     * in uploadAndSubmit.
     */
    ArrayList<String> mediaPaths = new ArrayList<>();
    int marketId;
    SuperMarket market;
    /**
     * Delivery fee as text, as the callers pass it under "shipping".
     */
    String shipping;
    /**
     * The distance is in km and is set by requestDistance. subtotal and tax are summed once in
     * findViews and stay 0 for a quick order. total is recomputed by updateTotals before the
     * wallet share is taken.
     */
    double deliveryDistance = 0, subtotal = 0, tax = 0, total = 0;
    /**
     * The applied coupon, null when none is.
     */
    RequestCreateCoupon coupon;
    /**
     * Empty until the Firebase token arrives; submit sends whatever value it holds at that moment.
     */
    String fcmToken = "";
    /**
     * Cart lines loaded in findViews; for a quick order the list stays empty, so a coupon has no
     * lines to cover.
     */
    List<CartItem> items = new ArrayList<>();
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    AppDatabase db;
    UserCart cart;
    /**
     * Holds the distance request, so onDestroy can drop a response that arrives after the views
     * are gone.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    RecyclerView addressRecycler;
    TextView editAddress, subtotalView, taxView, deliveryView, discountView, walletView, totalView;
    EditText phone, notes, couponCode;
    CheckBox storePickup, useWallet;
    RadioGroup paymentGroup;
    Button placeOrder;
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // getExtras is null when the intent carries no extras; an empty Bundle lets every lookup
        // below fall back to its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Main-thread queries are allowed because getAll and deleteAll are called directly from UI
        // callbacks.
        db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        cart = new UserCart(this);
        market = App.SelectedSuperMarket;
        noteType = extras.getString("customer_note_x", "");
        quickOrder = !noteType.isEmpty();
        // The instanceof test is also false when the extra is missing, and each element is turned
        // into a string path.
        if (extras.getSerializable("customer_note") instanceof ArrayList) {
            for (Object path : (ArrayList<?>) extras.getSerializable("customer_note")) mediaPaths.add(String.valueOf(path));
        }
        marketId = extras.getInt(DataExchangeParam.ARG_MARKET_ID, market.getId());
        // A "shipping" extra from the caller wins; otherwise a quick order takes the store's fee
        // and a cart order the fee stored with the cart.
        shipping = extras.getString("shipping", quickOrder ? market.getMarketDeliveryFees() : cart.getMarketDeliveryFeesValue());
        // Covers a null or empty fee from either source, so each later
        // Double.parseDouble(shipping) gets a number.
        if (shipping == null || shipping.isEmpty()) shipping = "0";
        schedule = getString(R.string.checkout_deliver_now);
        // Resets the App order fields left by any earlier checkout. -1 means the placeholder
        // product is not known yet, and placeOrder refuses a quick order while it stays -1.
        App.addressContext = "checkout";
        App.item_is_empty_id = -1;
        App.promocode_order = "";
        App.isSuperBeHub = market.getDelivery_to_sb_hub();
        App.orderDuration = market.getMarketDeliveryDuration();
        // Must run before the coupon check below, which reads couponCode and ends in updateTotals.
        findViews();
        if (quickOrder) requestPlaceholderProduct();
        // The token is fetched asynchronously; the listener is tied to this activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, result -> fcmToken = result.getToken());
        // A store coupon activated on the store page is applied here.
        int dash = App.useCoupon.lastIndexOf('-');
        // App.useCoupon has the form "<code>-<storeId>". Splitting at the last dash keeps dashes
        // inside the code: "SAVE-10-42" gives code "SAVE-10" for store 42. dash > 0 rejects both a
        // missing dash and an empty code.
        if (market.isAccept_coupons() && dash > 0 && App.useCoupon.substring(dash + 1).equals(String.valueOf(marketId))) {
            couponCode.setText(App.useCoupon.substring(0, dash));
            checkCoupon();
        }
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.checkout_title);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        addressRecycler = findViewById(R.id.checkout_address_recycler);
        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.checkout_change_address).setOnClickListener(view -> listen_open_dialog());
        editAddress = findViewById(R.id.checkout_edit_address);
        // The edit screen receives the default address object, which onResume only offers when it
        // has coordinates.
        editAddress.setOnClickListener(view -> startActivity(new Intent(this, EditAddressCheckout.class)
                .putExtra("editAddress", App.defaultAddress)));
        RecyclerView itemsRecycler = findViewById(R.id.checkout_items_recycler);
        TextView quickNote = findViewById(R.id.checkout_quick_note);
        // Instead of cart lines, a quick order shows its typed text, a voice-note label or the
        // number of photos.
        if (quickOrder) {
            itemsRecycler.setVisibility(View.GONE);
            quickNote.setVisibility(View.VISIBLE);
            quickNote.setText(noteType.equals("text") ? App.order_text_global : noteType.equals("voice")
                    ? getString(R.string.checkout_voice_note) : getString(R.string.checkout_photos, mediaPaths.size()));
        } else {
            items = db.TransactionsDao().getAll();
            for (CartItem item : items) subtotal += item.price * item.quantity;
            tax = subtotal * Double.parseDouble(cart.getHasTaxes()) / 100;
            CheckoutItemsAdapter itemsAdapter = new CheckoutItemsAdapter();
            itemsAdapter.setGlideManager(Glide.with(this));
            itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
            itemsRecycler.setAdapter(itemsAdapter);
            itemsAdapter.setCartItems(items);
        }
        UserData user = ModelController.getInstance().getModel().getUser();
        phone = findViewById(R.id.checkout_phone);
        if (user.getBilling() != null) phone.setText(user.getBilling().getPhone());
        notes = findViewById(R.id.checkout_notes);
        // Hidden for a quick order, whose customer note is built from its own text or uploaded
        // media instead.
        notes.setVisibility(quickOrder ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.picked_time)).setText(schedule);
        // The listeners hold this activity and write the chosen time into schedule, which submit
        // sends.
        findViewById(R.id.checkout_schedule).setOnClickListener(view -> new SingleDateAndTimePickerDialog.Builder(this)
                .title(getString(R.string.checkout_schedule))
                .listener(new PickedTimeListener(this))
                .displayListener(new PickerDisplayListener(this))
                .display());
        storePickup = findViewById(R.id.checkout_store_pickup);
        // Store pickup is offered only when the store's value is exactly 1.
        storePickup.setVisibility(market.isReceive_from_shop() == 1 ? View.VISIBLE : View.GONE);
        // Ticking pickup drops the delivery fee, so the totals are redrawn.
        storePickup.setOnCheckedChangeListener((button, checked) -> updateTotals());
        couponCode = findViewById(R.id.checkout_coupon_code);
        findViewById(R.id.checkout_coupon_container).setVisibility(market.isAccept_coupons() ? View.VISIBLE : View.GONE);
        findViewById(R.id.checkout_apply_coupon).setOnClickListener(view -> checkCoupon());
        findViewById(R.id.checkout_my_codes).setOnClickListener(view -> startActivity(new Intent(this, AllPromoCodesFragment.class)));
        // A quick order has no price yet, so neither the wallet nor an online card payment fits it.
        useWallet = findViewById(R.id.checkout_use_wallet);
        // Also hidden when the balance is 0, and updateTotals ignores a hidden box even if it is
        // checked.
        useWallet.setVisibility(!quickOrder && market.isAcceptWallet() && user.getWallet() > 0 ? View.VISIBLE : View.GONE);
        useWallet.setText(getString(R.string.checkout_use_wallet, String.format(Locale.ENGLISH, "%.2f", user.getWallet())));
        useWallet.setOnCheckedChangeListener((button, checked) -> updateTotals());
        paymentGroup = findViewById(R.id.checkout_payment_group);
        findViewById(R.id.checkout_pay_atm).setVisibility(market.isProvide_atm() ? View.VISIBLE : View.GONE);
        // Card payment needs a price known now, so it is hidden for a quick order like the wallet.
        findViewById(R.id.checkout_pay_online).setVisibility(!quickOrder && market.isProvide_online_payment() ? View.VISIBLE : View.GONE);
        subtotalView = findViewById(R.id.checkout_subtotal);
        taxView = findViewById(R.id.checkout_tax);
        deliveryView = findViewById(R.id.checkout_delivery);
        discountView = findViewById(R.id.checkout_discount);
        walletView = findViewById(R.id.checkout_wallet);
        totalView = findViewById(R.id.checkout_total);
        loading = findViewById(R.id.checkout_loading);
        placeOrder = findViewById(R.id.checkout_place_order);
        // All checks and the payment choice are made only when this is tapped.
        placeOrder.setOnClickListener(view -> placeOrder());
    }

    @Override
    protected void onResume() {
        // Runs after onCreate as well, so the first distance request and totals come from here.
        super.onResume();
        // The address screens opened from here change the user's billing address and the default
        // address, so both are shown again, and the distance is measured again.
        UserData user = ModelController.getInstance().getModel().getUser();
        boolean hasAddress = user.getBilling() != null && user.getBilling().getAddress1() != null
                && !user.getBilling().getAddress1().isEmpty();
        // With a billing address line the adapter gets its address, city and state and 2; without
        // one it gets empty strings and 1.
        addressRecycler.setAdapter(new CheckoutRecycler(this, hasAddress ? user.getBilling().getAddress1() : "",
                hasAddress ? user.getBilling().getCity() : "", hasAddress ? user.getBilling().getState() : "",
                hasAddress ? 2 : 1, this));
        // Editing needs both a billing line and a default address with coordinates.
        editAddress.setVisibility(hasAddress && hasCoordinates() ? View.VISIBLE : View.GONE);
        requestDistance();
        // Drawn at once with the current fee; requestDistance calls updateTotals again when the
        // distance arrives.
        updateTotals();
    }

    /**
     * Coordinates are stored as "lat,lng": "30.1,31.2" passes, while "30.1" or a missing address
     * does not.
     */
    private boolean hasCoordinates() {
        return App.defaultAddress != null && App.defaultAddress.getCoordinates() != null
                && App.defaultAddress.getCoordinates().split(",").length > 1;
    }

    /**
     * Opens the saved addresses in checkout mode; the chosen one becomes the default address.
     */
    @Override
    public void listen_open_dialog() {
        // Set again because another screen may have changed the shared address context since
        // onCreate.
        App.addressContext = "checkout";
        startActivity(new Intent(this, ChangeLocation.class).putExtra("context", "checkout"));
    }

    /**
     * Measures the road distance from the store to the default address. A store with a price per
     * km charges that price times the distance instead of its flat fee.
     */
    private void requestDistance() {
        // Without coordinates the distance stays 0 and the flat fee in shipping is kept.
        if (!hasCoordinates()) return;
        String[] coordinates = App.defaultAddress.getCoordinates().split(",");
        disposables.add(ServiceGenerator.newService(StoreAPIInterface.class, "https://maps.googleapis.com/maps/api/distancematrix/")
                .getDistance(market.getMarketCoords().getLat() + ", " + market.getMarketCoords().getLong(),
                        coordinates[0] + " ," + coordinates[1], getString(R.string.api_key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The first element of the first row gives the distance in metres, so 12500
                    // becomes 12.5 km.
                    deliveryDistance = response.getRows().get(0).getElements().get(0).getDistance().getValue() / 1000.0;
                    double perKm = Double.parseDouble(market.getPrice_per_km());
                    // A price per km of 0 keeps the flat fee; otherwise 12.5 km at 3 per km gives
                    // shipping "37.50". On an error only a log is written and the fee stays as it
                    // was.
                    if (perKm != 0) shipping = String.format(Locale.ENGLISH, "%.2f", deliveryDistance * perKm);
                    updateTotals();
                }, error -> Log.e("checkDist", String.valueOf(error))));
    }

    /**
     * A quick order is placed as one line of the store's placeholder product (slug "<id>-empty").
     */
    private void requestPlaceholderProduct() {
        // Asynchronous; until it succeeds with a non-empty list, App.item_is_empty_id stays -1 and
        // placeOrder refuses the quick order.
        ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/")
                .getEmptyProduct(marketId, marketId + "-empty").enqueue(new Callback<List<Product>>() {
                    @Override
                    public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                        if (response.body() != null && !response.body().isEmpty()) {
                            App.item_is_empty_id = response.body().get(0).getId();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Product>> call, Throwable t) {
                        Log.e("checkout_empty", "Failed to get the placeholder product", t);
                    }
                });
    }

    /**
     * Looks the code up; an unknown code is refused. The code then goes with the order as its
     * coupon line, and updateTotals takes its discount off.
     */
    private void checkCoupon() {
        String code = couponCode.getText().toString().trim();
        // An empty field does nothing and leaves any coupon already applied.
        if (code.isEmpty()) return;
        ServiceGenerator.createService(StoreAPIInterface.class, SHOP_V3).GetCouponByCode(code)
                .enqueue(new Callback<List<RequestCreateCoupon>>() {
                    @Override
                    public void onResponse(Call<List<RequestCreateCoupon>> call, Response<List<RequestCreateCoupon>> response) {
                        // An unknown code clears App.promocode_order too, so it is neither sent
                        // with the order nor removed from the user later.
                        if (response.body() == null || response.body().isEmpty()) {
                            App.promocode_order = "";
                            coupon = null;
                            couponCode.setError(getString(R.string.checkout_coupon_invalid));
                        } else {
                            coupon = response.body().get(0);
                            // App.promocode_order is the code sent with the order, and
                            // onOrderSubmitStatus removes it from the user after success.
                            App.promocode_order = coupon.getCode();
                            Toast.makeText(CheckoutActivity.this, R.string.checkout_coupon_applied, Toast.LENGTH_SHORT).show();
                        }
                        updateTotals();
                    }

                    @Override
                    public void onFailure(Call<List<RequestCreateCoupon>> call, Throwable t) {
                        // A network failure is handled the same way as an unknown code.
                        Log.e("checkout_coupon", "Failed to check the coupon", t);
                        App.promocode_order = "";
                        coupon = null;
                        couponCode.setError(getString(R.string.checkout_coupon_invalid));
                        updateTotals();
                    }
                });
    }

    /**
     * Recomputes the totals and the wallet share: App.isWalletTotal is 2 when the wallet pays the
     * whole total, 1 when it pays part of it, 0 when it is not used.
     */
    private void updateTotals() {
        // Pickup makes the fee 0; otherwise shipping is parsed, either as passed in or as
        // recomputed from the distance.
        double fee = storePickup.isChecked() ? 0 : Double.parseDouble(shipping);
        double discount = 0;
        if (coupon != null) {
            // As the store takes it off the order: a percent coupon its share of the lines it covers
            // (sale lines left out when it excludes them), a fixed one its amount, at most their sum.
            double base = 0, amount = Double.parseDouble(coupon.getAmount());
            // Lines with a non-empty salePrice are left out only when the coupon excludes sale
            // items; the rest add price x quantity.
            for (CartItem item : items)
                if (!Boolean.TRUE.equals(coupon.getExclude_sale_items()) || TextUtils.isEmpty(item.salePrice)) base += item.price * item.quantity;
            // A quick order has no lines: a percent coupon gives 0 and a fixed one its full
            // amount. For a cart, 10 percent of a base of 200 gives 20, and a fixed 50 on a base
            // of 30 is capped at 30.
            discount = quickOrder ? ("percent".equals(coupon.getDiscount_type()) ? 0 : amount) : Math.min(base, "percent".equals(coupon.getDiscount_type()) ? base * amount / 100 : amount);
        }
        // Kept at 0 or above: subtotal 30, fee 10 and discount 50 give 0, not -10.
        total = Math.max(0, subtotal + tax + fee - discount);
        double balance = ModelController.getInstance().getModel().getUser().getWallet();
        if (useWallet.isChecked() && useWallet.getVisibility() == View.VISIBLE && balance > 0) {
            // Balance 100 on a total of 80 uses 80 and sets 2; balance 30 uses 30 and sets 1.
            App.wallet = Math.min(balance, total);
            App.isWalletTotal = App.wallet >= total ? 2 : 1;
        } else {
            App.wallet = 0;
            App.isWalletTotal = 0;
        }
        subtotalView.setText(getString(R.string.checkout_subtotal, quickOrder ? getString(R.string.checkout_price_later) : money(subtotal)));
        taxView.setVisibility(tax > 0 ? View.VISIBLE : View.GONE);
        taxView.setText(getString(R.string.checkout_tax, money(tax)));
        deliveryView.setText(getString(R.string.checkout_delivery, money(fee)));
        discountView.setVisibility(discount > 0 ? View.VISIBLE : View.GONE);
        discountView.setText(getString(R.string.checkout_discount, money(discount)));
        walletView.setVisibility(App.wallet > 0 ? View.VISIBLE : View.GONE);
        walletView.setText(getString(R.string.checkout_wallet, money(App.wallet)));
        // The shown total is what is still left to pay after the wallet; a quick order shows the
        // "price later" text instead.
        totalView.setText(getString(R.string.checkout_total, quickOrder ? getString(R.string.checkout_price_later) : money(total - App.wallet)));
    }

    private String money(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value) + " " + getString(R.string.egp);
    }

    private int paymentChoice() {
        int checked = paymentGroup.getCheckedRadioButtonId();
        // 2 for the online button, 1 for the checkout_pay_atm button, and 0 for any other choice
        // or none.
        return checked == R.id.checkout_pay_online ? 2 : checked == R.id.checkout_pay_atm ? 1 : 0;
    }

    private void placeOrder() {
        UserData user = ModelController.getInstance().getModel().getUser();
        // The order needs a default address with coordinates and a billing address line; without
        // them the address list is opened.
        if (!hasCoordinates() || user.getBilling() == null || user.getBilling().getAddress1() == null
                || user.getBilling().getAddress1().isEmpty()) {
            Toast.makeText(this, R.string.checkout_address_required, Toast.LENGTH_LONG).show();
            listen_open_dialog();
            return;
        }
        if (phone.getText().toString().trim().isEmpty()) {
            phone.setError(getString(R.string.required));
            return;
        }
        // A quick order needs the placeholder product id and a cart order at least one line; each
        // case gets its own message.
        if (quickOrder ? App.item_is_empty_id == -1 : items.isEmpty()) {
            Toast.makeText(this, quickOrder ? R.string.checkout_quick_unavailable : R.string.cart_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // These App fields are read when the order is submitted.
        App.DeliveryType = storePickup.isChecked() ? "Store Pickup" : "Delivery";
        App.isAtm = paymentChoice();
        // Stays disabled until a failure re-enables it or the success dialog leaves the screen.
        placeOrder.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        // The card is charged only when online payment is chosen and the wallet does not cover
        // everything. A total of 80 with 30 from the wallet charges "50.00". A wallet that covers
        // the whole total skips the card even when online payment is chosen.
        if (App.isAtm == 2 && App.isWalletTotal != 2) {
            Intent pay = new Intent(this, PaymentScreen.class);
            pay.putExtra("amount", String.format(Locale.ENGLISH, "%.2f", total - App.wallet));
            pay.putExtra("firstName", user.getFirstName());
            pay.putExtra("lastName", user.getLastName());
            pay.putExtra("email", user.getEmail());
            startActivityForResult(pay, RC_PAYMENT);
            return;
        }
        // Only a card payment made just now carries the bank transaction meta.
        App.bankTransactionOrderId = "";
        App.bankTransactionId = "";
        uploadAndSubmit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PAYMENT) return;
        // Only a paid result goes on to submit; any other result clears the bank fields and lets
        // the user retry.
        if (resultCode == RESULT_OK) {
            uploadAndSubmit();
        } else {
            App.bankTransactionOrderId = "";
            App.bankTransactionId = "";
            loading.setVisibility(View.GONE);
            placeOrder.setEnabled(true);
            Toast.makeText(this, R.string.card_payment_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void uploadAndSubmit() {
        // Cart orders and text quick orders need no upload: a text order sends
        // App.order_text_global and a cart order sends the typed notes.
        if (!quickOrder || noteType.equals("text")) {
            submit(quickOrder ? App.order_text_global : notes.getText().toString());
            return;
        }
        String contentType = noteType.equals("voice") ? "audio/mp4" : "image/jpeg";
        // execute() blocks, so the uploads run on a separate thread and the result returns to the
        // UI thread below.
        new Thread(() -> {
            StringBuilder note = new StringBuilder();
            StoreAPIInterface api = ServiceGenerator.createService(StoreAPIInterface.class, SHOP_V2);
            for (String path : mediaPaths) {
                try {
                    String url = api.SetImageToServer(RequestBody.create(MediaType.parse(contentType), new File(path))).execute().body();
                    // Each URL is followed by the separator, so two photos give "u1-!-u2-!-". A
                    // failed or empty upload is skipped.
                    if (url != null) note.append(url).append("-!-");
                } catch (IOException e) {
                    Log.e("checkout_upload", String.valueOf(e));
                }
            }
            runOnUiThread(() -> {
                // If no upload succeeded, the order is reported as failed without being submitted.
                if (note.length() == 0) onOrderSubmitStatus(false);
                else submit(note.toString());
            });
        }).start();
    }

    private void submit(String customerNote) {
        UserData user = ModelController.getInstance().getModel().getUser();
        // Registered before the task starts, so its status callback reaches onOrderSubmitStatus.
        ModelController.getInstance().attachToOrderSubmitObservers(this);
        // Cart lines are read from the database again, and the fee is sent with two decimals, e.g.
        // "37.5" as "37.50".
        new OrderSubmitter(this, user.getBilling().getAddress1(), phone.getText().toString().trim(),
                quickOrder ? new ArrayList<>() : db.TransactionsDao().getAll(), market.getMarketDeliveryDuration(), user,
                ModelController.getInstance().getModel().getWooCommerceUserToken(),
                String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(shipping)), customerNote, marketId,
                Locale.getDefault().getLanguage(), fcmToken, schedule, market.getMarketName(), App.isAtm,
                deliveryDistance).execute();
    }

    @Override
    public void onOrderSubmitStatus(boolean success) {
        // Detached at once, so a later submission cannot call this activity again.
        ModelController.getInstance().detachFromOrderSubmitObservers(this);
        loading.setVisibility(View.GONE);
        if (!success) {
            placeOrder.setEnabled(true);
            new AlertDialog.Builder(this).setMessage(R.string.checkout_order_failed)
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
            return;
        }
        // Only a cart order empties the stored cart and its fee; a quick order never touched it.
        if (!quickOrder) {
            db.TransactionsDao().deleteAll();
            cart.setTotalPrice(0);
            cart.setMarketDeliveryFeesValue("0");
        }
        // Done after success only, so a failed order leaves the code with the user.
        if (!App.promocode_order.isEmpty()) removeCodeFromUser(App.promocode_order);
        App.promocode_order = "";
        App.useCoupon = "";
        App.isQuickOrder = "false";
        App.bankTransactionOrderId = "";
        App.bankTransactionId = "";
        // The dialog cannot be cancelled, so OK is the only way on, which opens the orders list
        // and ends checkout.
        new AlertDialog.Builder(this).setTitle(R.string.checkout_order_placed)
                .setMessage(R.string.checkout_order_placed_msg).setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    startActivity(new Intent(this, OrdersActivity.class));
                    finish();
                }).show();
    }

    /**
     * A used code leaves the user's promo codes.
     */
    private void removeCodeFromUser(String code) {
        // Runs in the background with no retry; both outcomes are only logged.
        ServiceGenerator.createService(StoreAPIInterface.class, SHOP_V2)
                .RemoveCodeFromUser(ModelController.getInstance().getModel().getUser().getId(),
                        RequestBody.create(MediaType.parse("text/plain"), code))
                .enqueue(new Callback<UserData>() {
                    @Override
                    public void onResponse(Call<UserData> call, Response<UserData> response) {
                        Log.e("checkout_coupon", "code removed from the user");
                    }

                    @Override
                    public void onFailure(Call<UserData> call, Throwable t) {
                        Log.e("checkout_coupon", "Failed to remove the code from the user", t);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Clearing drops a pending distance response. Detaching covers an activity destroyed in
        // the middle of a submission.
        super.onDestroy();
        disposables.clear();
        db.close();
        ModelController.getInstance().detachFromOrderSubmitObservers(this);
    }

    /**
     * Fills the checkout's picked-time label and schedule field from the date chosen in the picker
     * dialog.
     */
    static class PickedTimeListener implements SingleDateAndTimePickerDialog.Listener {
        /**
         * A static class with an explicit reference, so the dialog reaches the checkout's views
         * and schedule field only through it.
         */
        final CheckoutActivity activity;

        PickedTimeListener(CheckoutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSelected(Date date) {

            // Uses the default locale, so 5 March 14:30 becomes "Mar 5, 2:30 PM" in English. The label
            // and the schedule field hold the same text.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
            SimpleDateFormat.getAvailableLocales();
            ((TextView) activity.findViewById(R.id.picked_time)).getText();
            // Logs the label as it was before the new time replaces it.
            Log.e("tester111", String.valueOf(((TextView) activity.findViewById(R.id.picked_time)).getText()));
            ((TextView) activity.findViewById(R.id.picked_time)).setText(sdf.format(date));
            activity.schedule = sdf.format(date);
            ((TextView) activity.findViewById(R.id.picked_time)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display callback for the picker dialog. Nothing is done when the picker appears.
     */
    static class PickerDisplayListener implements SingleDateAndTimePickerDialog.DisplayListener {
        final CheckoutActivity activity;

        PickerDisplayListener(CheckoutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDisplayed(SingleDateAndTimePicker picker) {
        }
    }
}
