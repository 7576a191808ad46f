/*
 * Shows the cart stored in a Room database named CartDB and lets the user remove items, change
 * quantities and go to checkout. Cart rows come from TransactionsDao, while totals, delivery fee
 * and the selected market's settings are read and written through UserCart objects built on this
 * activity; each handler builds the database again and refreshes the adapter and price labels.
 * Checkout asks ModelController for the market and waits for onGetSingleMarketById. That callback
 * then checks sign-in, whether the market is open, the default address, the market's delivery
 * polygon and the minimum order. When these pass, getTokenAndAuthenticate either asks the Distance
 * Matrix service for a distance and opens checkout, or fetches a Firebase ID token to load user
 * data, which comes back through onUserDataReady and runs the same checks again.
 */
package com.meltedor.android.userapp.ui.CartData;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.maps.android.PolyUtil;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.googleMaps.DistanceResponse;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.listener.ISingleMarketObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.ui.adapter.CartRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.adapter.ProductRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.listener.ICartListListener;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.utils.Network;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the checkout button and as the cart-list listener for
 * CartRecyclerViewAdapter, and observes ModelController for single-market and user-data results.
 */
public class NewCart extends AppCompatActivity implements
        View.OnClickListener,
        ICartListListener,
        IUserDataObserver,
        IProductListListener,
        ISingleMarketObserver {

    /**
     * Request code passed to startActivityForResult for the FirebaseUI sign-in screen;
     * onActivityResult only acts on results carrying it.
     */
    private static final int RC_SIGN_IN = 123;
    private TextView totalPrice;
    public Context context;
    private LinearLayout checkoutDetails;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    ImageView loading_super;
    private CartRecyclerViewAdapter mCartAdapter;
    View general_loading;
    /**
     * Glide options for the waiting GIF: center crop with 16-pixel rounded corners, caching the
     * transformed resource on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners((int) (16)))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Cart rows as last read from the DAO; findViews and onRemoveItem replace the list, and
     * emptyCart reads its size.
     */
    List<CartItem> items;
    /**
     * Value that calculationView shows in the total_price label; findViews sets it from the loaded
     * rows before that call.
     */
    float totalItems = 0;
    private TextView delivery_vendor;
    /**
     * carGlobal is created once in findViews and later supplies the market id for the lookup and
     * the shipping extra for checkout; cart is a separate instance used only for the first price
     * display.
     */
    UserCart carGlobal, cart;
    private ProductRecyclerViewAdapter marketOfferRecyclerViewAdapter;
    private int marketId;
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_cart);
        // findViews must run first because deliverBy writes into delivery_vendor, which findViews
        // looks up.
        findViews();
        // A fresh UserCart reads the stored delivery setting, so the label reflects whatever an
        // earlier market lookup saved.
        deliverBy(new UserCart(this));

    }


    /**
     * Binds the views, wires the back and cancel buttons and the adapter, then reads the cart rows
     * synchronously from Room and fills the price labels and the list.
     */
    public void findViews() {

        mCartAdapter = new CartRecyclerViewAdapter();
        items = new ArrayList<>();
        carGlobal = new UserCart(this);
        progressBar = findViewById(R.id.loading_login);
        general_loading = findViewById(R.id.show_loading2);
        loading_super = findViewById(R.id.general_loading);
        // Plays the waiting GIF with the rounded-corner options into the image that
        // general_loading contains.
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        progressLayout = findViewById(R.id.progressLayout);
        View offersContainer = findViewById(R.id.offers_container);
        offersContainer.setVisibility(View.GONE);

        TextView title = findViewById(R.id.title);
        checkoutDetails = findViewById(R.id.checkoutDetails);

        ImageView backImageView = findViewById(R.id.back);
        delivery_vendor = findViewById(R.id.vendorDelivery);
        // The back button is null-checked because the layout may not contain it; the cancel view
        // is used without a check, so it must exist.
        if (backImageView != null) {
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        View cancelImageView = findViewById(R.id.cancel);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(getString(R.string.cart_title));
        // Passing this as the list listener routes the adapter's remove and quantity events to
        // onRemoveItem and onQuantityChange.
        mCartAdapter.setGlideManager(Glide.with(this));
        mCartAdapter.setListListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RecyclerView cartRecyclerView = findViewById(R.id.rv_cart_product_list);
        cartRecyclerView.setLayoutManager(mLayoutManager);
        cartRecyclerView.setAdapter(mCartAdapter);
        totalPrice = findViewById(R.id.tv_cart_total_price);
        // allowMainThreadQueries lets the DAO calls below run on the UI thread; without it Room
        // throws when the database is queried from the main thread.
        AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        items = db.TransactionsDao().getAll();
        cart = new UserCart(this);
        for (int i = 0; i < items.size(); i++) {
            totalItems = items.get(i).price;
        }
        // The stored delivery fee must hold a parseable number here, because calculationView
        // passes it to Float.parseFloat.
        calculationView(cart);


        ///Arrange items in recyclerView


        mCartAdapter.setCartItems(items);


        ((LinearLayout) findViewById(R.id.btn_checkout)).setOnClickListener(this);


    }


    /**
     * Shows the vendor's minimum-order warning when the stored minimum is greater than totalQuant
     * and hides it otherwise. For example, with a minimum of 100 and totalQuant of 60, the label
     * shows the minimum-order text, 100 and the currency string.
     */
    public void minOrder(UserCart cart, List<CartItem> items) {

        double totalQuant = 0;
        for (int i = 0; i < items.size(); i++) {
            totalQuant = items.get(i).price;
        }


        // Both stored values must be non-empty before parseDouble runs; when either is empty, the
        // label keeps whatever visibility it already had.
        if (!cart.getMarketDeliveryFeesValue().equals("") && !cart.getMarketMinOrderValue().equals("")) {


            if (Double.parseDouble(cart.getMarketMinOrderValue()) > totalQuant) {
                TextView min = findViewById(R.id.minimumOrder);
                min.setVisibility(View.VISIBLE);
                min.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + cart.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
            } else {
                findViewById(R.id.minimumOrder).setVisibility(View.GONE);
            }
        }


    }

    /**
     * Switches to the empty state when no rows are left or no delivery fee is stored: the no-items
     * view is shown and the market header and checkout details are hidden. It never shows these
     * views again, so the state holds once reached.
     */
    public void emptyCart(UserCart cart) {
        if (items.size() == 0 || cart.getMarketDeliveryFeesValue().equals("")) {
            findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            findViewById(R.id.market_header).setVisibility(View.GONE);
            checkoutDetails.setVisibility(View.GONE);

        }
    }



    /**
     * Formats totalItems and the stored delivery fee to two decimals with Locale.ENGLISH, maps any
     * Arabic-Indic digits to ASCII and appends the currency string; 12.5 becomes "12.50" followed
     * by that string.
     */
    public void calculationView(UserCart cart) {
        ((TextView) findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", totalItems)) + getResources().getString(R.string.egp));
        ((TextView) findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));
        findViewById(R.id.market_header).setVisibility(View.VISIBLE);

    }


    /**
     * A stored delivery mode of 0 selects the deliver_by text, and any other value selects the
     * delivery_vendor text; the log lines only record which branch ran.
     */
    public void deliverBy(UserCart cart) {
        if (cart.getDeliveryBy() == 0) {
            delivery_vendor.setText(R.string.deliver_by);
            Log.e("checkkk", "superbe");
        } else {
            delivery_vendor.setText(R.string.delivery_vendor);

            Log.e("checkkk", "vendor");


        }
    }

    /**
     * Only the checkout button is handled. The market lookup is requested first and this activity
     * then attaches as observer; the result arrives in onGetSingleMarketById, which detaches and
     * hides the loading view shown here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_checkout) {
            ModelController.getInstance().getSuperMarketByID(carGlobal.getMarketId());
            ModelController.getInstance().attachToSingleMarketObservers(this);
            general_loading.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Saves the fetched market's flags into the stored cart, then walks the checkout gate:
     * sign-in, whether the market is open, the default address, the delivery polygon and the
     * minimum order.
     */
    @Override
    public void onGetSingleMarketById(SuperMarket superMarket) {
        ModelController.getInstance().detachFromSingleMarketObservers(this);
        general_loading.setVisibility(View.GONE);
        // Later steps read this shared field: the polygon check, the distance request and the
        // analytics event in showCheckoutActivity.
        App.SelectedSuperMarket = superMarket;
        UserCart cart = new UserCart(this);
        cart.setIsOpen(superMarket.isOpen());
        cart.SetAccept_couponsBool(superMarket.isAccept_coupons());
        cart.SetProvide_atmBool(superMarket.isProvide_atm());
        cart.SetProvide_online_paymentBool(superMarket.isProvide_online_payment());
        cart.setMarketName(superMarket.getMarketName());
        // A non-zero price per km marks the cart as priced by distance, so "0" or "0.0" gives
        // false and "2.5" gives true.
        if(Double.parseDouble(superMarket.getPrice_per_km())!=0) {
            cart.setHasKmPrice(true);
        } else {
            cart.setHasKmPrice(false);
        }

        cart.setDeliveryBy(superMarket.isVendor_delivery());
        cart.setMarketDeliveryFeesValue(superMarket.getMarketDeliveryFees());
        cart.setIsAcceptWallet(superMarket.isAcceptWallet());

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The observer is attached before branching, so a user-data request started later through
        // getTokenAndAuthenticate can report to onUserDataReady.
        ModelController.getInstance().attachToUserDataObservers(this);
        // Checking goes on only when both a Firebase user and a loaded model user exist; otherwise
        // the sign-in branch runs.
        if (firebaseUser != null && ModelController.getInstance().getModel().getUser() != null) {

            //check if Market is opened.!
            if (!cart.getIsOpen() && cart.getMarketId() != 9) {
                TextView outMin = findViewById(R.id.minimumOrder);
                outMin.setText(R.string.vendor_closed);
                outMin.setVisibility(View.VISIBLE);
                Toast.makeText(NewCart.this, R.string.vendor_closed_toast, Toast.LENGTH_SHORT).show();


            } else if (App.defaultAddress == null || App.defaultAddress.getCity().isEmpty() || App.defaultAddress.getCoordinates().isEmpty()) {

                // With no default address, or with an empty city or coordinates, the user is sent
                // to MapVendors with the checkout extra, and App.addressContext is set to "cart".
                Intent intent = new Intent(NewCart.this, MapVendors.class);
                intent.putExtra("checkout", "from_check");
                App.addressContext = "cart";
                startActivity(intent);
            } else {
                // Coordinates are stored as "lat,lng", so "30.1,31.2" gives LatLng(30.1, 31.2); a
                // value without a comma would fail on cords[1].
                String[] cords = App.defaultAddress.getCoordinates().split(",");
                LatLng deliverPlace = new LatLng(Double.parseDouble(cords[0]), Double.parseDouble(cords[1]));
                // Fixed encoded polygon used as the delivery area when the market has no map shape
                // of its own.
                String dummyKey = "gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB";

                List<LatLng> decodePolyline = PolyUtil.decode(dummyKey);
                // A non-empty map shape on the selected market replaces the fixed polygon.
                if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                    List<LatLng> decodePolyline1 = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                    decodePolyline = decodePolyline1;
                }
                // containsLocation with geodesic set to true tests the address against the
                // polygon; an address outside it sends the user to MapVendors to choose another.
                if (!App.defaultAddress.getCoordinates().isEmpty() && PolyUtil.containsLocation(deliverPlace, decodePolyline, true)) {
                    Log.e("checkMap", "inside " + App.defaultAddress.getCity());
                    // Reads the rows again; an empty cart ends the flow here without any message.
                    AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                    List<CartItem> allItems = db.TransactionsDao().getAll();
                    if (allItems.size() == 0) {
                        return;
                    }
                    double minOrder = Double.parseDouble(cart.getMarketMinOrderValue());
                    // The item subtotal is the stored total minus the stored delivery fee. A total
                    // of 120 with a fee of 20 gives 100, which passes a minimum of 100 because
                    // only a strictly smaller subtotal fails.
                    double totalPriceFinal = Double.parseDouble(String.valueOf(cart.getTotalPrice())) - Double.parseDouble(cart.getMarketDeliveryFeesValue());
                    if (totalPriceFinal < minOrder) {
                        Toast.makeText(this, R.string.min_order_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (allItems.size() > 0) {
                        // When all checks pass, the flow goes on to the distance request or token
                        // refresh in getTokenAndAuthenticate.
                        getTokenAndAuthenticate();
                    } else {
                        Toast.makeText(this, getString(R.string.cart_empty), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(NewCart.this, MapVendors.class);
                    intent.putExtra("checkout", "from_check");
                    App.addressContext = "cart";
                    startActivity(intent);
                }
            }

        } else {
            // Opens FirebaseUI sign-in, whose result returns in onActivityResult. The call that
            // follows shows the progress views at once and, if no Firebase user exists yet,
            // returns without a request.
            openAuthenticationDialog();
            getTokenAndAuthenticate();
        }
    }

    /**
     * Runs when the user data requested with the ID token is ready. It repeats the checks from
     * onGetSingleMarketById, except that a closed market sends the user to MapVendors instead of
     * showing the closed label.
     */
    @Override
    public void onUserDataReady() {
        ModelController.getInstance().detachFromUserDataObservers(this);
        FirebaseAuth.getInstance().getCurrentUser();
        ModelController.getInstance().getModel().getUser();

        // Requests the Firebase instance id; success is only logged, and the result is tied to
        // this activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                Log.e("newToken", "instance id token received");
            }
        });
        // Reads the flags saved by onGetSingleMarketById through a new UserCart instance.
        UserCart cart = new UserCart(this);
        // check if market opened
        if (!cart.getIsOpen() && cart.getMarketId() != 9) {
            Intent intent = new Intent(this, MapVendors.class);
            intent.putExtra("checkout", "from_check");
            App.addressContext = "cart";
            startActivity(intent);
        } else if (App.defaultAddress == null || App.defaultAddress.getCity().isEmpty()
                || App.defaultAddress.getCoordinates().isEmpty()) {

            Intent intent = new Intent(this, MapVendors.class);
            intent.putExtra("checkout", "from_check");
            App.addressContext = "cart";
            startActivity(intent);

        } else {
            // Same "lat,lng" parsing as in onGetSingleMarketById.
            String[] cords = App.defaultAddress.getCoordinates().split(",");
            LatLng deliverPlace = new LatLng(Double.parseDouble(cords[0]), Double.parseDouble(cords[1]));

            String dummyKey = "gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB";

            List<LatLng> decodePolyline = PolyUtil.decode(dummyKey);
            // App.SelectedSuperMarket must already be set, as onGetSingleMarketById does, before
            // this shape is read.
            if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                List<LatLng> decodePolyline1 = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                decodePolyline = decodePolyline1;
            }
            // Same polygon, empty-cart and minimum-order checks as in onGetSingleMarketById.
            if (!App.defaultAddress.getCoordinates().isEmpty() && PolyUtil.containsLocation(deliverPlace, decodePolyline, true)) {
                Log.e("checkMap", "inside " + App.defaultAddress.getCity());
                AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                List<CartItem> allItems = db.TransactionsDao().getAll();
                if (allItems.size() == 0) {
                    return;
                }
                double minOrder = Double.parseDouble(cart.getMarketMinOrderValue());
                double totalPriceFinal = Double.parseDouble(String.valueOf(cart.getTotalPrice())) - Double.parseDouble(cart.getMarketDeliveryFeesValue());
                if (totalPriceFinal < minOrder) {
                    Toast.makeText(this, R.string.min_order_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if (allItems.size() > 0) {
                    // The model user is loaded by now, so getTokenAndAuthenticate takes its
                    // distance-request branch.
                    getTokenAndAuthenticate();
                } else {
                    Toast.makeText(this, getString(R.string.cart_empty), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(NewCart.this, MapVendors.class);
                intent.putExtra("checkout", "from_check");
                App.addressContext = "cart";
                startActivity(intent);
            }
        }

    }

    /**
     * Deletes the row that matches both id and variation, then lowers the stored total by price
     * times quantity: a total of 150 minus an item at 25 with quantity 2 leaves 100.
     */
    @Override
    public void onRemoveItem(CartItem product) {
        AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();


        db.TransactionsDao().delete(product.id, product.variation);
        UserCart carT = new UserCart(NewCart.this);
        carT.setTotalPrice(carT.getTotalPrice() - product.price * product.quantity);
        Log.e("cartIsHere", "9");

        items = db.TransactionsDao().getAll();
        // When no rows are left, the stored total is forced to 0 so that no remainder, such as the
        // delivery fee, is left behind.
        if (items.size() == 0) {
            carT.setTotalPrice(0);
        }
        // Refreshes the list, then lets emptyCart and minOrder update the empty state and the
        // minimum-order warning from the new rows.
        mCartAdapter.setCartItems(items);
        emptyCart(carT);
        minOrder(carT, items);

    }

    /**
     * Writes the new quantity for the matching id and variation, then moves the stored total by
     * exactly one unit price up or down. The minimum-order warning and the labels are then
     * recomputed from the total minus the fee.
     */
    @Override
    public void onQuantityChange(CartItem product, int newQuantity, boolean increased) {
        AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();

        db.TransactionsDao().UpdateCartQuantity(newQuantity, product.id, product.variation);
        db.TransactionsDao().getAll();
        UserCart carT = new UserCart(NewCart.this);
        if (increased) {
            carT.setTotalPrice(carT.getTotalPrice() + product.price);
            Log.e("cartIsHere", "10");
            // The subtotal excludes the fee: a total of 90 with a fee of 15 gives 75, which is
            // below a minimum of 80, so the warning is shown.
            if (Double.parseDouble(carT.getMarketMinOrderValue()) > (carT.getTotalPrice() - Double.parseDouble(carT.getMarketDeliveryFeesValue()))) {
                TextView min = findViewById(R.id.minimumOrder);
                min.setVisibility(View.VISIBLE);
                min.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + carT.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
            } else {
                findViewById(R.id.minimumOrder).setVisibility(View.GONE);
            }
        } else {
            carT.setTotalPrice(carT.getTotalPrice() - product.price);
            Log.e("cartIsHere", "11");
            if (Double.parseDouble(carT.getMarketMinOrderValue()) > (carT.getTotalPrice() - Double.parseDouble(carT.getMarketDeliveryFeesValue()))) {
                TextView min = findViewById(R.id.minimumOrder);
                min.setVisibility(View.VISIBLE);
                min.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + carT.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
            } else {
                findViewById(R.id.minimumOrder).setVisibility(View.GONE);
            }

        }

        ((TextView) findViewById(R.id.total_price)).setText(replaceOfArabic((String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(Double.toString(carT.getTotalPrice() - Double.parseDouble(carT.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp))));
        ((TextView) findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(carT.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));
    }

    @Override
    public void addToCart(Product product) {
        UserCart car = new UserCart(NewCart.this);
        // Products of type "variable" open ProductDetailsActivity so a variation can be chosen;
        // other products are added straight away.
        if (product.getType().equals("variable")) {
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketId);
            startActivity(intent);

        } else {
            // Adds one unit with variation -1 through the model, then copies the selected market's
            // flags into the stored cart as onGetSingleMarketById does.
            ModelController.getInstance().getModel().addToCart(this, product, 1, marketId, -1);
            ConvertProductToCart(product, 1, -1);
            car.setIsOpen(App.SelectedSuperMarket.isOpen());
            car.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            car.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            car.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            car.setIsAcceptWallet(App.SelectedSuperMarket.isAcceptWallet());
            car.setMarketName(App.SelectedSuperMarket.getMarketName());
            if(Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km())!=0) {
                car.setHasKmPrice(true);
            } else {
                car.setHasKmPrice(false);
            }
            car.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            car.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
            //Room DB Code
            AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();

            // The totalPrice label shows the whole stored total, so 140 gives "140.00", while the
            // total_price label below shows the total minus the delivery fee.
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(Double.toString(car.getTotalPrice()))) + getResources().getString(R.string.egp)));
            List<CartItem> allItems = db.TransactionsDao().getAll();

            mCartAdapter.setCartItems(allItems);
            ((TextView) findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(Double.toString(car.getTotalPrice() - Double.parseDouble(car.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
            ((TextView) findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(car.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

        }

    }

    @Override
    public void showProductDetails(Product product) {

        // Works like addToCart, except that the total_price label is filled from totalItem, which
        // comes from the reloaded rows rather than from the stored total minus the fee.
        if (product.getType().equals("variable")) {
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketId);
            startActivity(intent);

        } else {
            ModelController.getInstance().getModel().addToCart(this, product, 1, marketId, -1);
            ConvertProductToCart(product, 1, -1);
            //Room DB Code
            AppDatabase db = Room.databaseBuilder(this, AppDatabase.class, "CartDB").allowMainThreadQueries().build();
            UserCart car = new UserCart(NewCart.this);
            car.setIsOpen(App.SelectedSuperMarket.isOpen());
            car.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            car.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            car.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            car.setMarketName(App.SelectedSuperMarket.getMarketName());
            if(Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km())!=0) {
                car.setHasKmPrice(true);
            } else {
                car.setHasKmPrice(false);
            }
            car.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            car.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
            car.setIsAcceptWallet(App.SelectedSuperMarket.isAcceptWallet());
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(Double.toString(car.getTotalPrice()))) + getResources().getString(R.string.egp)));
            List<CartItem> allItems = db.TransactionsDao().getAll();
            float totalItem = 0;
            mCartAdapter.setCartItems(allItems);
            for (int i = 0; i < allItems.size(); i++) {
                totalItem = allItems.get(i).price;
            }
            ((TextView) findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", totalItem) + getResources().getString(R.string.egp)));
            ((TextView) findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(car.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

        }
    }


    /**
     * Shows the progress views, then takes one of two paths. With user data loaded, it prices
     * delivery by distance and opens checkout. Otherwise it refreshes the Firebase ID token to
     * load that data. When offline it shows a toast and returns, leaving the progress views
     * visible.
     */
    private void getTokenAndAuthenticate() {
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (!Network.isConnected(this)) {
            Toast.makeText(this, "يرجى التحقق من الإتصال بالإنترنت", Toast.LENGTH_SHORT).show();
            return;
        }

        if (ModelController.getInstance().getModel().getUser() != null) {
            UserCart car = new UserCart(NewCart.this);

            // Needs App.defaultAddress with "lat,lng" coordinates and App.SelectedSuperMarket with
            // coordinates, both set during the checks above.
            String[] mMarketCoord = App.defaultAddress.getCoordinates().split(",");
            StoreAPIInterface marketApi = ServiceGenerator.newService(StoreAPIInterface.class, "https://maps.googleapis.com/maps/api/distancematrix/");
            // Origin is the market as "lat, long" and destination is the address; the distance is
            // read from the first element of the first row.
            marketApi.getDistance(App.SelectedSuperMarket.getMarketCoords().getLat() + ", " + App.SelectedSuperMarket.getMarketCoords().getLong(), mMarketCoord[0] + " ," + mMarketCoord[1], getString(R.string.api_key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((DistanceResponse response) -> {
                        // distance in km times a fixed rate of 10
                        float distance = Float.parseFloat(String.valueOf(response.getRows().get(0).getElements().get(0).getDistance().getValue())) / 1000;
                        // For example, 4500 meters becomes a distance of 4.5 and a price of 45.0.
                        float price = distance * 10;
                        Log.e("checkDist", String.valueOf(price));
                        // Total and delivery fee are both set to the distance price, so the stored
                        // total now equals the fee.
                        car.setTotalPrice(Double.parseDouble("" + price));
                        Log.e("cartIsHere", "12");
                        car.setMarketDeliveryFeesValue(price + "");

                        showCheckoutActivity();
                    });

            // The token path below runs only when user data has not been loaded yet.
            return;
        }

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser == null) {
            return;
        }

        // getIdToken(true) forces a fresh token; an unsuccessful task is ignored and nothing
        // further happens.
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String tkn = task.getResult().getToken();
                    authenticateUser(tkn);
                }
            }
        });

    }

    /**
     * Passes the token to ModelController; the result is expected through onUserDataReady, the
     * IUserDataObserver callback this activity registers for before making this request.
     */
    private void authenticateUser(String tkn) {
        ModelController.getInstance().requestUserData(tkn);
    }

    /**
     * Starts the FirebaseUI sign-in screen with Google, Facebook and phone providers, Smart Lock
     * off, and the app's logo and login theme.
     */
    private void openAuthenticationDialog() {
        Boolean useEmulator = true;

        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );

        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.drawable.ic_super_be)
                        .setIsSmartLockEnabled(false)
                        .setTheme(R.style.LoginTheme)
                        .build(),
                RC_SIGN_IN);
    }


    /**
     * Builds a CartItem from a product: the price string is parsed into both Price_Is and price,
     * and the given quantity and variation are copied. A non-numeric price makes Float.valueOf
     * throw.
     */
    CartItem ConvertProductToCart(Product product, int quantity, int variation) {
        CartItem cc = new CartItem();
        cc.quantity = quantity;
        cc.Price_Is = Float.valueOf(product.getPrice());
        Log.e("priceIs", String.valueOf(cc.Price_Is = Float.valueOf(product.getPrice())));
        cc.description = product.getDescription();
        cc.id = product.getId();

        // Image choice order: a non-empty main image, then the first image's src, then the current
        // market logo when the image list is empty or missing.
        String productImage = App.CurrentMarketLogo;
        if (product.getMainImage() != null && !product.getMainImage().isEmpty()) {
            productImage = product.getMainImage();
        } else if (product.getImages() != null) {
            if (product.getImages().size() == 0) {
                productImage = App.CurrentMarketLogo;
            } else {
                productImage = product.getImages().get(0).getSrc();
            }
        }
        cc.Image = productImage;
        cc.name = product.getName();
        cc.price = Float.valueOf(product.getPrice());
        cc.regularPrice = product.getRegularPrice();
        cc.salePrice = product.getSalePrice();
        cc.shortDescription = product.getShortDescription();
        cc.type = product.getType();
        cc.variation = variation;
        cc.Variation_txt = "";
        return cc;
    }

    /**
     * Builds the checkout intent, forwards the entry-point flag, logs an analytics event, then
     * requests the distance again. Checkout starts only when that response arrives, and this
     * activity then finishes.
     */
    private void showCheckoutActivity() {
        Intent intent = new Intent(NewCart.this, CheckoutActivity.class);
        // The shipping extra is read from carGlobal when the intent is built, before the distance
        // response below stores its new fee.
        intent.putExtra("shipping", carGlobal.getMarketDeliveryFeesValue());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only one flag is forwarded and ThisIsMarket is checked first: it becomes "no", while
            // ThisIsMain becomes "yes".
            if (bundle.containsKey("ThisIsMarket")) {
                intent.putExtra("ThisIsMarket", "no");
            } else if (bundle.containsKey("ThisIsMain")) {
                intent.putExtra("ThisIsMain", "yes");
            }
        }


        // Records a Checkout_Clicked event carrying the selected market's name.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("checkout", App.SelectedSuperMarket.getMarketName());
        firebaseAnalytics.logEvent("Checkout_Clicked", bundleAnalytics);
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, carGlobal.getMarketId());
        UserCart cart = new UserCart(this);

        String[] coordinates = App.defaultAddress.getCoordinates().split(",");
        StoreAPIInterface marketApi = ServiceGenerator.newService(StoreAPIInterface.class, "https://maps.googleapis.com/maps/api/distancematrix/");
        marketApi.getDistance(App.SelectedSuperMarket.getMarketCoords().getLat() + ", " + App.SelectedSuperMarket.getMarketCoords().getLong(), coordinates[0] + " ," + coordinates[1], getString(R.string.api_key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DistanceResponse response) -> {
                    // distance in km times a fixed rate of 10
                    float distance = Float.parseFloat(String.valueOf(response.getRows().get(0).getElements().get(0).getDistance().getValue())) / 1000;
                    float price = distance * 10;
                    Log.e("checkDist", String.valueOf(price));
                    cart.setTotalPrice(Double.parseDouble("" + price));
                    Log.e("cartIsHere", "13");
                    cart.setMarketDeliveryFeesValue(price + "");
                    startActivity(intent);
                    finish();
                });

        // The button is enabled again at once, while the distance request may still be in
        // progress; onActivityResult disables it after a successful sign-in.
        LinearLayout mBtn = findViewById(R.id.btn_checkout);
        mBtn.setEnabled(true);
    }


    /**
     * Only the sign-in request code is handled. On RESULT_OK the checkout button is disabled and
     * the token flow continues; a cancelled or failed sign-in changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                LinearLayout mBtn = findViewById(R.id.btn_checkout);
                mBtn.setEnabled(false);
                getTokenAndAuthenticate();

            }
        }

    }

    /**
     * Replaces each Arabic-Indic digit with its ASCII digit and leaves other characters as they
     * are, so "١٢.٥٠" becomes "12.50".
     */
    String replaceOfArabic(String val) {
        return val.replace("٠", "0")
                .replace("١", "1")
                .replace("٢", "2")
                .replace("٣", "3")
                .replace("٤", "4")
                .replace("٥", "5")
                .replace("٦", "6")
                .replace("٧", "7")
                .replace("٨", "8")
                .replace("٩", "9");
    }

}
