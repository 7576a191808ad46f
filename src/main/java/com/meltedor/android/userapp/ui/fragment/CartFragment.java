/*
 * Shows the shopping cart stored in the local Room database and keeps the subtotal, delivery fee,
 * tax and grand total rows in step with item removals, quantity changes and quick adds. It also
 * drives checkout as a chain of callbacks. The button asks ModelController for the cart's market,
 * and onGetSingleMarketById copies that market's flags into UserCart. Sign-in and user loading end
 * in onUserDataReady, whose open-vendor, delivery-area and minimum-order checks lead to
 * CheckoutActivity or MapVendors. Totals come from UserCart and items from the CartDB database,
 * while several static App fields are read and written along the way.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.PolyUtil;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.RequestCreateCoupon;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.listener.ISingleMarketObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to the cart adapter, the offers adapter and two ModelController observer lists. The
 * observers are attached only during checkout and are detached in their own callbacks and in
 * onDestroy. Every price shown comes from UserCart's stored total, which includes the delivery
 * fee: the subtotal row is total minus fee, and tax is a percentage of that subtotal.
 */
public class CartFragment extends Fragment implements View.OnClickListener, ICartListListener,
        IUserDataObserver , IProductListListener , ISingleMarketObserver

{
    /**
     * Glide options for the animated loading image: center-cropped, corners rounded with a radius
     * of 16, and the transformed result kept in the disk cache so later loads skip the transform.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(),new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    /**
     * Takes no arguments; the fragment reads everything it needs from UserCart, the cart database
     * and App rather than from a Bundle.
     */
    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * Request code sent with the sign-in intent; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int RC_SIGN_IN = 123;

    /**
     * Panel holding the checkout figures, hidden when the cart turns out to be empty.
     */
    private LinearLayout checkoutDetails;
    /**
     * Overlay shown together with progressBar while a token or user data is being fetched;
     * getTokenAndAuthenticate shows both and onUserDataReady or a token failure hides them.
     */
    private RelativeLayout progressLayout;
    /**
     * Grand total label: the stored total, which already holds the delivery fee, plus tax when the
     * market's tax rate is above zero.
     */
    private TextView totalPrice;
    /**
     * Horizontal offers adapter, rebuilt on every onResume; OffersGrabber hands it its product
     * list.
     */
    private ProductRecyclerViewAdapter marketOfferRecyclerViewAdapter;
    /**
     * Market id cached from UserCart in onResume and passed along with quick adds and to the
     * product details screen.
     */
    private int marketId;
    private TextView delivery_vendor;

    /**
     * Cart rows adapter; created in onCreate so it exists before any view, and refilled from the
     * database after each change.
     */
    private CartRecyclerViewAdapter mCartAdapter;

    /**
     * Holds the list read in onCreateView; the other handlers read fresh lists into locals instead
     * of updating this field.
     */
    List<CartItem> items;
    /**
     * Cart summary with the running total, delivery fee, minimum order, tax percentage and market
     * flags; a new instance is made each time the view is created.
     */
    UserCart cart;
    View rootView;
    private ProgressBar progressBar;
    /**
     * Tax row, made visible only when the market's tax percentage parses above zero.
     */
    RelativeLayout additional_taxes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCartAdapter = new CartRecyclerViewAdapter();

        // Starts empty so the field is never null before onCreateView replaces it with the
        // database contents.
        items = new ArrayList<>();
    }

    /**
     * Alphabet for generated coupon suffixes: ten digits and 26 lower-case letters, 36 characters
     * in all.
     */
    private static final String ALLOWED_CHARACTERS= "0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Draws each character independently from ALLOWED_CHARACTERS using SecureRandom. A length of
     * 12, as used for coupon codes, gives 36^12 possible suffixes, and a length of 0 gives an
     * empty string.
     */
    private static String getRandomString(int sizeOfRandomString)
    {
        Random random=new SecureRandom();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }


    /**
     * Full-screen loading view shown from the checkout tap until onGetSingleMarketById or
     * onUserDataReady hides it.
     */
    View general_loading;
    /**
     * Target for the animated GIF loaded in onCreateView.
     */
    ImageView loading_super;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        progressBar = rootView.findViewById(R.id.loading_login);
        general_loading = rootView.findViewById(R.id.show_loading2);
        loading_super = rootView.findViewById(R.id.general_loading);



        // Built from the host activity each time the view is created; every handler below reads
        // and writes totals and market flags through this instance.
        cart = new UserCart(getActivity());

        // Loads the waiting GIF once with the rounded options; it plays whenever general_loading
        // is made visible.
        Glide.with(CartFragment.this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);

        progressLayout = rootView.findViewById(R.id.progressLayout);

        // The offers section starts hidden and is shown only by OffersGrabber, and only when
        // products came back.
        rootView.findViewById(R.id.offers_container).setVisibility(View.GONE);
        TextView title = rootView.findViewById(R.id.title);
        checkoutDetails = rootView.findViewById(R.id.checkoutDetails);
        // Clears a shared App string every time the cart view is built.
        App.order_text_global = "";
        additional_taxes = rootView.findViewById(R.id.additional_tax);

        ImageView backImage = rootView.findViewById(R.id.back);
        delivery_vendor = rootView.findViewById(R.id.vendorDelivery);


        // The layout may lack a back view, so the listener is attached only when one was found; it
        // finishes the host activity, which must be an Activity for the cast to hold.
        if (backImage!= null) {
        backImage.setOnClickListener(view -> {
            ((Activity)CartFragment.this.getContext()).finish();
        });
    }

        title.setText(getString(R.string.cart_title));

        // The adapter loads row images through a Glide manager tied to this fragment's lifecycle,
        // and reports removals and quantity changes back through onRemoveItem and
        // onQuantityChange.
        mCartAdapter.setGlideManager(Glide.with(CartFragment.this));
        mCartAdapter.setListListener(CartFragment.this);
        LinearLayoutManager LinearLayoutmanager = new
                LinearLayoutManager(getContext());
        RecyclerView recyclerview = rootView.findViewById(R.id.rv_cart_product_list);
        recyclerview.setLayoutManager(LinearLayoutmanager);
        recyclerview.setAdapter(mCartAdapter);
        totalPrice = rootView.findViewById(R.id.tv_cart_total_price);

        // A fresh Room handle for the CartDB file is built, queried on the main thread and closed
        // straight away. Every handler in this class repeats that pattern, so no database handle
        // is held between calls.
        AppDatabase db = Room.databaseBuilder(getContext(),
                AppDatabase.class, "CartDB")
                .allowMainThreadQueries()
                .build();
        items = db.TransactionsDao().getAll();
        db.close();

        // The minimum-order check runs only when both the fee and minimum strings are non-empty,
        // because Double.parseDouble throws on an empty string. The amount compared is total minus
        // fee: with a minimum of 50, total 60 and fee 15, 45 is below 50 and the warning shows.
        if (!cart.getMarketDeliveryFeesValue().equals("") && !cart.getMarketMinOrderValue().equals("")) {
            if (Double.parseDouble(cart.getMarketMinOrderValue()) > cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))
            {
                TextView warningText = rootView.findViewById(R.id.minimumOrder);
                warningText.setVisibility(View.VISIBLE);
                warningText.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + cart.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
            }
            else {
                rootView.findViewById(R.id.minimumOrder).setVisibility(View.GONE);
            }
        }



        // Tax is a percentage of the item subtotal and is charged only when a market name is
        // known. With total 120, fee 20 and rate 14, tax is (120 - 20) * 0.14 = 14, so the grand
        // total reads 134.00.
        double tax = 0;
        if(!(cart.getMarketName().isEmpty()))
        {
           tax = ((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())) * (Double.parseDouble(cart.getHasTaxes())/100));
        }

        if(Double.parseDouble(cart.getHasTaxes()) > 0)
        {
            additional_taxes.setVisibility(View.VISIBLE);
            // The sum passes through Float before being printed with two decimals under
            // Locale.ENGLISH. replaceOfArabic then maps any Arabic-Indic digits in the result to
            // ASCII ones.
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + tax))) + getResources().getString(R.string.egp)));
        }
        else {
                        additional_taxes.setVisibility(View.GONE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(String.valueOf(cart.getTotalPrice()))) + getResources().getString(R.string.egp)));
        }



        Log.e("PriceIs", String.valueOf(totalPrice.getText()));
        // Rows come from the database list read above, not from UserCart, so the list and the
        // total are kept separately.
        mCartAdapter.setCartItems(items);

        // The breakdown rows are filled only when the database has items and the fee is known;
        // otherwise the empty state is shown.
        if (items.size() != 0 && !cart.getMarketDeliveryFeesValue().equals("")) {
            if(Double.parseDouble(cart.getHasTaxes()) > 0)
            {
                rootView.findViewById(R.id.additional_tax).setVisibility(View.VISIBLE);
                additional_taxes.setVisibility(View.VISIBLE);

                // The tax is kept as a string so it can go through the same Float formatting as
                // the subtotal and fee rows.
                String tax_N = "";
                tax_N = String.valueOf((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))*
                        (Double.parseDouble(cart.getHasTaxes())/100));
                Log.e("central0",  String.valueOf(cart.getMarketId() + "value" + tax_N));

                ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(String.valueOf(cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
                ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

                ((TextView) rootView.findViewById(R.id.tv_cart_additonal_tax)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(tax_N)) + getResources().getString(R.string.egp)));
            }
            else {
                additional_taxes.setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(String.valueOf(cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
                ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

                rootView.findViewById(R.id.market_header).setVisibility(View.VISIBLE);
            }

        }
        else {
            // Empty cart: shows the empty message, hides the market header and the checkout panel,
            // and zeroes the stored total and fee so later arithmetic starts from nothing.
            rootView.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.market_header).setVisibility(View.GONE);
            checkoutDetails.setVisibility(View.GONE);
            cart.setTotalPrice(0);
            cart.setMarketDeliveryFeesValue("0");
        }

        LinearLayout checkoutButton = rootView.findViewById(R.id.btn_checkout);
        // Checkout taps go to onClick, which starts the market refresh that opens the checkout
        // chain.
        checkoutButton.setOnClickListener(CartFragment.this);

        // A delivery-by value of 0 selects the deliver_by label, and any other value selects
        // delivery_vendor. onResume repeats this check, because onGetSingleMarketById can change
        // the value.
        if(cart.getDeliveryBy() == 0) {
            delivery_vendor.setText(R.string.deliver_by);
            Log.e("checkkk", "superbe");
        } else {
            delivery_vendor.setText(R.string.delivery_vendor);
            Log.e("checkkk", "vendor");
        }

        // Cancel finishes the host activity, just as the back view does.
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)CartFragment.this.getContext()).finish();
            }
        });

                // The flag is set when the market's price_per_km is non-zero, in
                // onGetSingleMarketById or a quick add. In that case the fixed fee and total rows
                // are hidden and a delivery hint takes their place.
                if (cart.getHasKmPrice() == false)
                {
                    rootView.findViewById(R.id.deliveryHint).setVisibility(View.GONE);
                    rootView.findViewById(R.id.deliveryFeesContainer).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.TotalOrderContainer).setVisibility(View.VISIBLE);
                }
                else {
                    rootView.findViewById(R.id.deliveryHint).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.deliveryFeesContainer).setVisibility(View.GONE);
                    rootView.findViewById(R.id.TotalOrderContainer).setVisibility(View.GONE);
                }

        return rootView;
    }



    /**
     * Runs on every return to the fragment, including after ProductDetailsActivity. It rereads the
     * database, recomputes the totals and rebuilds the offers list and the market header.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        AppDatabase db = Room.databaseBuilder(getContext(),
                AppDatabase.class, "CartDB")
                .allowMainThreadQueries()
                .build();
        // Reads a local list; the items field still holds the list read when the view was created.
        List<CartItem> items = db.TransactionsDao().getAll();
        db.close();
        cart.setMarketId(cart.getMarketId());


        // Uses the same tax rule as onCreateView: a percentage of total minus fee, charged only
        // when a market name is set.
        double tax = 0;
        if(!(this.cart.getMarketName().isEmpty()))
        {
            tax = ((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())) * (Double.parseDouble(cart.getHasTaxes())/100));
        }

        if(Double.parseDouble(cart.getHasTaxes()) > 0)
        {
            additional_taxes.setVisibility(View.VISIBLE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + tax))) + getResources().getString(R.string.egp)));
        }
        else {
            additional_taxes.setVisibility(View.GONE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice()))) + getResources().getString(R.string.egp)));
        }


        mCartAdapter.setCartItems(items);

        // An empty cart shows fixed zero amounts rather than formatting whatever total is stored.
        if (items.size() == 0) {
            rootView.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.market_header).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.total_price)).setText("00.00"+getResources().getString(R.string.egp));
            ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText("00.00"+getResources().getString(R.string.egp));
        }
        else {
            // Non-empty cart: the subtotal, the fee and, when the rate is above zero, the tax row
            // are formatted the same way as in onCreateView.
            if(Double.parseDouble(this.cart.getHasTaxes()) > 0)
            {
                additional_taxes.setVisibility(View.VISIBLE);

            String tax_N = "";
            tax_N = String.valueOf((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))*
                    (Double.parseDouble(cart.getHasTaxes())/100));
            Log.e("central1",  String.valueOf(cart.getMarketId() + "value" + tax_N));

                ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(String.valueOf(this.cart.getTotalPrice() - Double.parseDouble(this.cart.getMarketDeliveryFeesValue()))))+ getResources().getString(R.string.egp)));
                ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(this.cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

                ((TextView) rootView.findViewById(R.id.tv_cart_additonal_tax)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(tax_N)) + getResources().getString(R.string.egp)));
        }
            else {
                additional_taxes.setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(Double.toString(this.cart.getTotalPrice() - Double.parseDouble(this.cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
                ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(this.cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

            rootView.findViewById(R.id.market_header).setVisibility(View.VISIBLE);
        }}

        // getView() returns the view made in onCreateView, which exists by the time onResume runs,
        // so the lookups below find it.
        View view = getView();


        if(cart.getDeliveryBy() == 0) {
            delivery_vendor.setText(R.string.deliver_by);
            Log.e("checkkk", "superbe");
        } else {
            delivery_vendor.setText(R.string.delivery_vendor);
            Log.e("checkkk", "vendor");
        }


        // Cached here for addToCart and showProductDetails, which pass it to the model and to the
        // details screen.
        marketId = cart.getMarketId();

        ConstraintLayout offersContainer = view.findViewById(R.id.market_header);

        // A new offers adapter with horizontal rows is built on each resume; its Glide manager
        // follows this fragment's lifecycle.
        marketOfferRecyclerViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item);
        marketOfferRecyclerViewAdapter.setGlideManager(Glide.with(CartFragment.this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        RecyclerView offersRecyclerView = view.findViewById(R.id.offers);
        offersRecyclerView.setLayoutManager(linearLayoutManager);
        offersRecyclerView.setAdapter(marketOfferRecyclerViewAdapter);
        // Registers this fragment for the add and details callbacks of offer rows; any
        // ClassCastException is rethrown with a message naming the context.
        try {
            marketOfferRecyclerViewAdapter.setProductListListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(getContext().toString() + " must implement IProductListListener");
        }

        Log.e("here","before");
        // The header shows the market name and logo stored in UserCart.
        TextView title = view.findViewById(R.id.tv_cat_market_name);
        title.setText(cart.getMarketName());
        CircleImageView marketLogo = view.findViewById(R.id.iv_cat_market_logo);
        Glide.with(CartFragment.this).load(cart.getMarketLogoValue()).into(marketLogo);
    
    }


    @Override
    public void onClick(View view) {

        // Only the checkout button is handled; any other view id falls through with no effect.
        switch (view.getId()) {
            case R.id.btn_checkout: {

                // Asks ModelController for a fresh copy of the cart's market and subscribes to the
                // answer. It arrives in onGetSingleMarketById, which unsubscribes again.
                ModelController.getInstance().getSuperMarketByID(cart.getMarketId());
                ModelController.getInstance().attachToSingleMarketObservers(this);

                // The loading overlay stays up until onGetSingleMarketById or onUserDataReady
                // hides it.
                general_loading.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Called by the cart adapter when a row is removed; it updates the database, the stored total,
     * the list and every price row.
     */
    @Override
    public void onRemoveItem(CartItem item) {
        AppDatabase db = Room.databaseBuilder(getContext(),
                AppDatabase.class, "CartDB")
                .allowMainThreadQueries()
                .build();

        // Rows are keyed by product id and variation together, so removing one variation keeps the
        // other variations of the same product.
        db.TransactionsDao().delete(item.id, item.variation);
        Log.e("onRemoveItem: ", String.valueOf(item.quantity));
        // The whole line comes off the total: a price of 25 at quantity 3 lowers it by 75.
        cart.setTotalPrice(cart.getTotalPrice() - (item.price * item.quantity));

        List<CartItem> cart_items = db.TransactionsDao().getAll();
        db.close();

        // Once the cart is empty the total is forced to zero, dropping any delivery fee or float
        // remainder still held in it.
        if (cart_items.size() == 0)
            cart.setTotalPrice(0);

        mCartAdapter.setCartItems(cart_items);

        double tax = 0;
        if(!(this.cart.getMarketName().isEmpty()))
        {
            tax = ((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())) * (Double.parseDouble(cart.getHasTaxes())/100));
        }

        if(Double.parseDouble(cart.getHasTaxes()) > 0)
        {
            additional_taxes.setVisibility(View.VISIBLE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + tax))) + getResources().getString(R.string.egp)));
        }
        else {
            additional_taxes.setVisibility(View.GONE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice()))) + getResources().getString(R.string.egp)));
        }

        // Minimum-order check on the new subtotal, compared as in onCreateView.
        if (Double.parseDouble(cart.getMarketMinOrderValue()) > cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))
        {

            TextView warningText = rootView.findViewById(R.id.minimumOrder);
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + cart.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
        }
        else {
            rootView.findViewById(R.id.minimumOrder).setVisibility(View.GONE);
        }


        // Empty cart: the checkout panel is set INVISIBLE, which keeps its space in the layout,
        // unlike the GONE used in onCreateView.
        if (cart_items.size() == 0)
        { rootView.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.market_header).setVisibility(View.GONE);
            checkoutDetails.setVisibility(View.INVISIBLE);}
        else if(Double.parseDouble(this.cart.getHasTaxes()) > 0)
        {
            additional_taxes.setVisibility(View.VISIBLE);

            String tax_N = "";
            tax_N = String.valueOf((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))*
                    (Double.parseDouble(cart.getHasTaxes())/100));
            Log.e("central2",  String.valueOf(cart.getMarketId() + "value" + tax_N));

            ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(String.valueOf(this.cart.getTotalPrice() - Double.parseDouble(this.cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
            ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(this.cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

            ((TextView) rootView.findViewById(R.id.tv_cart_additonal_tax)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(tax_N)) + getResources().getString(R.string.egp)));
        }
        else {
            additional_taxes.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(Double.toString(this.cart.getTotalPrice() - Double.parseDouble(this.cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
            ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(this.cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));
            rootView.findViewById(R.id.market_header).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both observer lists are left here as well, in case the fragment goes away while a market
        // or user request is pending, so ModelController stops calling into it.
        ModelController.getInstance().detachFromUserDataObservers(this);
        ModelController.getInstance().detachFromSingleMarketObservers(this);
    }

    /**
     * Opens the FirebaseUI sign-in screen with the Google, Facebook and phone providers, with
     * Smart Lock turned off; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void openAuthenticationDialog() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying RC_SIGN_IN are handled, and a sign-in that did not return
        // RESULT_OK leaves the screen as it was.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == Activity.RESULT_OK) {
                // The button is disabled while the token flow runs. onUserDataReady, a token
                // failure or showCheckoutActvity enables it again.
                LinearLayout checkoutButton = rootView.findViewById(R.id.btn_checkout);
                checkoutButton.setEnabled(false);
                getTokenAndAuthenticate();
            }
        }
    }

    /**
     * Called by the cart adapter when a row's quantity changes; it writes the new quantity to the
     * database and moves the total by one unit price.
     */
    @Override
    public void onQuantityChange(CartItem item, int quantity, boolean increment) {
        AppDatabase db = Room.databaseBuilder(getContext(),
                AppDatabase.class, "CartDB")
                .allowMainThreadQueries()
                .build();

        // Finds the row by product id and variation, as in onRemoveItem.
        db.TransactionsDao().UpdateCartQuantity(quantity, item.id, item.variation);
        db.close();

        // The total moves by exactly one unit price per call, whatever quantity holds, so the
        // adapter must report one step at a time. With a price of 12.5 and a total of 100, an
        // increment gives 112.5 and a decrement 87.5.
        if(increment)
        {
            double totalPrice = cart.getTotalPrice();
            totalPrice += item.price;
            cart.setTotalPrice(totalPrice);
            // The minimum-order warning is recomputed against the new subtotal in both directions,
            // so it can appear or disappear.
            if (Double.parseDouble(cart.getMarketMinOrderValue()) > cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))
            {
                TextView warningText = rootView.findViewById(R.id.minimumOrder);
                warningText.setVisibility(View.VISIBLE);
                warningText.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + cart.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
            }
            else {
                rootView.findViewById(R.id.minimumOrder).setVisibility(View.GONE);
            }
        }
        else
        {
            double totalPrice = cart.getTotalPrice();
            totalPrice -= item.price;
            cart.setTotalPrice(totalPrice);
            if (Double.parseDouble(cart.getMarketMinOrderValue()) > cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))
            {
                TextView warningText = rootView.findViewById(R.id.minimumOrder);
                warningText.setVisibility(View.VISIBLE);
                warningText.setText(getResources().getString(R.string.minimum_order_of_this_vendor_is) + " " + cart.getMarketMinOrderValue() + " " + getResources().getString(R.string.egp));
            }
            else {
                rootView.findViewById(R.id.minimumOrder).setVisibility(View.GONE);
            }
        }

        // Tax is computed from the new total; here the tax row is also set from this double
        // directly, not from a string.
        double tax = 0;
        if(!(this.cart.getMarketName().isEmpty()))
        {
            tax = ((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())) * (Double.parseDouble(cart.getHasTaxes())/100));
        }

        if(Double.parseDouble(cart.getHasTaxes()) > 0)
        {
            additional_taxes.setVisibility(View.VISIBLE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + tax))) + getResources().getString(R.string.egp)));
            ((TextView) rootView.findViewById(R.id.tv_cart_additonal_tax)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    tax) + getResources().getString(R.string.egp)));
        }
        else {
            additional_taxes.setVisibility(View.GONE);
            totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice()))) + getResources().getString(R.string.egp)));
        }

        ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                Float.parseFloat(Double.toString(this.cart.getTotalPrice() - Double.parseDouble(this.cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
        ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                Float.parseFloat(this.cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));
    }

    /**
     * Hands the Firebase ID token to ModelController. The loaded user reaches onUserDataReady only
     * if this fragment was attached as a user observer beforehand.
     */
    private void authenticateUser(String token) {
        ModelController.getInstance().requestUserData(token);
    }

    /**
     * Serves as both a middle and a final step of checkout. With a user already loaded it opens
     * CheckoutActivity directly; otherwise it fetches a fresh Firebase ID token to load the user.
     */
    private void getTokenAndAuthenticate()
    {
        Log.e("Login", "Start Login Method");

        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Without a connection a toast is shown and the progress views are hidden before
        // returning.
        if (!Network.isConnected(getContext())) {
            Toast.makeText(getActivity(), "يرجى التحقق من الإتصال بالإنترنت", Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // When ModelController already holds a user, checkout opens with no further token request.
        UserData user = ModelController.getInstance().getModel().getUser();
        if (user != null) {
            showCheckoutActvity();
        } else {

            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // With no signed-in Firebase user, it returns without requesting a token.
            if (firebaseUser == null)
                return;

            // getIdToken(true) forces a refresh from Firebase rather than reusing a cached token.
            firebaseUser.getIdToken(true)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {

                            String idToken = task.getResult().getToken();
                            authenticateUser(idToken);

                        } else {
                            // On token failure the progress views are hidden and the checkout
                            // button re-enabled, so the user can tap again.
                            progressLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            rootView.findViewById(R.id.btn_checkout).setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Called by ModelController once the user has loaded. It detaches itself so later user updates
     * do not restart checkout, then runs the same checks as the signed-in branch of
     * onGetSingleMarketById.
     */
    @Override
    public void onUserDataReady() {
        general_loading.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_checkout).setEnabled(true);
        ModelController.getInstance().detachFromUserDataObservers(this);

        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        UserData user2 = ModelController.getInstance(). getModel().getUser();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("meltedor", Context.MODE_PRIVATE);
        String free_coupon = sharedPreferences.getString("free_coupon", "");

        // A first-order coupon is offered only when there is no saved free_coupon, the user has
        // zero orders, App.has_promocode is set and a Firebase user is signed in. The link's
        // user_id parameter goes to setPromocode_to_user, which stores it under free_coupon and so
        // closes this branch for later calls.
        if(free_coupon.equals("") && user2.getOrdersCount() == 0 && App.has_promocode != null && firebaseUser != null)
        {
            // The title passed is empty, so setDialog keeps the layout's own text and does not
            // apply the gift box icon.
            setDialog("",
                    R.drawable
                    .giftbox,
                    "Try first order",
                    "yes");
            setPromocode_to_user(App.has_promocode.getLink().getQueryParameter("user_id"));
        }

        // Reads the Firebase instance token and only logs it; the listener is tied to the host
        // activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), instanceIdResult -> {
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken", newToken);
                });

        // A closed vendor stops checkout with a warning and a toast, except for market id 9, which
        // skips this check.
        if (!cart.getIsOpen() && cart.getMarketId() != 9) {

            TextView warningText = rootView.findViewById(R.id.minimumOrder);
            warningText.setText(R.string.vendor_closed);
            warningText.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.vendor_closed_toast, Toast.LENGTH_SHORT).show();
        }
        else if (App.defaultAddress != null && !App.defaultAddress.getCity().isEmpty() && !App.defaultAddress.getCoordinates().isEmpty())
        {

            // Coordinates are stored as "lat,lng": a value of "30.5,31.2" gives latitude 30.5 and
            // longitude 31.2.
            String[] choosenLocation = App.defaultAddress.getCoordinates().split(",");
            LatLng latLng = new LatLng(Double.parseDouble(choosenLocation[0]),Double.parseDouble(choosenLocation[1]));

            List<LatLng> points = null;
            // Built-in polygon used when the selected market has no map shape of its own.
            List<LatLng> point = PolyUtil.decode("gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB");

            if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                points = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
            } else {
                points = point;
            }

            if (!App.defaultAddress.getCoordinates().isEmpty()) {
                // containsLocation with geodesic set treats the polygon edges as great-circle
                // segments; a true result means the address lies in the delivery area.
                Boolean checkLocation = PolyUtil.containsLocation(latLng, points, true);

                if (checkLocation) {

                    Log.e("checkMap", "inside " + App.defaultAddress.getCity());
                    // The cart is reread from the database to confirm it still has items before
                    // checkout.
                    AppDatabase db = Room.databaseBuilder(getContext(),
                            AppDatabase.class, "CartDB")
                            .allowMainThreadQueries()
                            .build();
                    List<CartItem> cart_items = db.TransactionsDao().getAll();
                    db.close();

                    if (cart_items.size() == 0)
                    {
                        // Nothing to check out
                    }
                    else {
                        double min_order = Double.parseDouble(cart.getMarketMinOrderValue());
                        // Compares total minus fee with min_order: a total of 55 with a fee of 10
                        // and a minimum of 50 gives 45 < 50, so an error toast shows and checkout
                        // stops.
                        if (cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()) < min_order) {
                            Toast.makeText(getContext(), R.string.min_order_error, Toast.LENGTH_LONG).show();
                        } else if (cart_items.size() > 0) {
                            // All checks have passed and the user is now loaded, so
                            // getTokenAndAuthenticate goes straight to showCheckoutActvity.
                            getTokenAndAuthenticate();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.cart_empty), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    // Address outside the delivery area: MapVendors opens flagged as coming from
                    // checkout, with App's address context set to cart and quick order cleared.
                    Intent intent0 = new Intent(requireActivity(), MapVendors.class);
                    intent0.putExtra("checkout", "from_check");
                    App.addressContext = "cart";
                    App.isQuickOrder = "false";
                    startActivity(intent0);
                }
            }
        }
        else {
            // No default address, or an empty city or empty coordinates: the same MapVendors
            // screen opens so an address can be chosen.
            Intent intent0 = new Intent(requireActivity(), MapVendors.class);
            intent0.putExtra("checkout", "from_check");
            App.addressContext = "cart";
            App.isQuickOrder = "false";
            startActivity(intent0);
        }
    }

    /**
     * Opens CheckoutActivity with the delivery fee as the string extra shipping and the market id,
     * then finishes the host activity.
     */
    private void showCheckoutActvity() {
        Log.e("checkFees", cart.getMarketDeliveryFeesValue());
        Intent checkout = new Intent(getActivity(), CheckoutActivity.class);
        checkout.putExtra("shipping", cart.getMarketDeliveryFeesValue());

        // Passes on where the cart was opened from. A ThisIsMarket extra becomes ThisIsMarket=no,
        // otherwise a ThisIsMain extra becomes ThisIsMain=yes; with neither, or no extras at all,
        // nothing is added.
        Intent updateIntent = getActivity().getIntent();
        Bundle extras = updateIntent.getExtras();
        if(extras != null)
        {
            if(extras.containsKey("ThisIsMarket"))
                checkout.putExtra("ThisIsMarket","no");
            else if(extras.containsKey("ThisIsMain"))
                checkout.putExtra("ThisIsMain","yes");
        }


        // Logs a Checkout_Clicked analytics event with the selected market's name. This needs
        // App.SelectedSuperMarket, which onGetSingleMarketById sets earlier in the chain.
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle =  new Bundle();
        bundle.putString("checkout", (App.SelectedSuperMarket).getMarketName());
        fa.logEvent("Checkout_Clicked", bundle);
        checkout.putExtra(DataExchangeParam.ARG_MARKET_ID, cart.getMarketId());
        App.isQuickOrder = "false";
        startActivity(checkout);
        // The host activity is finished, so leaving checkout does not land back on this cart.
        requireActivity().finish();

        // Undoes the disable made in onActivityResult.
        LinearLayout checkoutButton = rootView.findViewById(R.id.btn_checkout);
        checkoutButton.setEnabled(true);
    }

    /**
     * Result of the market request made by the checkout tap. It unsubscribes, stores the market in
     * App, copies the market's open, coupon, ATM, online payment, wallet, hub and delivery flags
     * into UserCart, and then either starts sign-in or runs the checks.
     */
    @Override
    public void onGetSingleMarketById(SuperMarket market) {
        ModelController.getInstance().detachFromSingleMarketObservers(this);
        general_loading.setVisibility(View.GONE);
        App.SelectedSuperMarket = market;
        additional_taxes.setVisibility(View.VISIBLE);

        cart.setIsOpen(App.SelectedSuperMarket.isOpen());
        cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
        cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
        cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
        cart.setMarketName(App.SelectedSuperMarket.getMarketName());
        cart.setSuperBeHub(market.getDelivery_to_sb_hub());
        // A non-zero price_per_km marks the market as priced by distance, which hides the fixed
        // fee rows when the view is next built.
        if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
            cart.setHasKmPrice(true);
        }
        else {
            cart.setHasKmPrice(false);
        }
        cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
        // The market's fixed delivery fee replaces the cart's only when there is no default
        // address or its coordinates are null; otherwise the fee already in UserCart is kept.
        if (App.defaultAddress == null || App.defaultAddress.getCoordinates() == null) {
            cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
        }
        cart.setIsAcceptWallet(App.SelectedSuperMarket.isAcceptWallet());



        UserData user = ModelController.getInstance().getModel().getUser();
        // With no loaded user, it subscribes to user data first so onUserDataReady gets the
        // result. It then refreshes a token for the signed-in Firebase user, or opens the sign-in
        // screen when there is none.
        if (user == null) {

            final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            ModelController.getInstance().attachToUserDataObservers(this);

            if (currentUser != null) {
                getTokenAndAuthenticate();
            } else {
                openAuthenticationDialog();
            }
        } else {

            // Signed-in branch: the same closed, delivery-area and minimum-order checks as
            // onUserDataReady, ending in checkout or in MapVendors.
            if (!cart.getIsOpen() && cart.getMarketId() != 9) {
                TextView warningText = rootView.findViewById(R.id.minimumOrder);
                warningText.setText(R.string.vendor_closed);
                warningText.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), R.string.vendor_closed_toast, Toast.LENGTH_SHORT).show();
            }
            else if (App.defaultAddress != null && !App.defaultAddress.getCity().isEmpty() && !App.defaultAddress.getCoordinates().isEmpty()) {

                String[] choosenLocation = App.defaultAddress.getCoordinates().split(",");
                LatLng latLng = new LatLng(Double.parseDouble(choosenLocation[0]),Double.parseDouble(choosenLocation[1]));

                List<LatLng> points = null;
                List<LatLng> point = PolyUtil.decode("gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB");

                if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                    points = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                } else {
                    points = point;
                }

                if (!App.defaultAddress.getCoordinates().isEmpty()) {
                    Boolean checkLocation = PolyUtil.containsLocation(latLng, points, true);
                    if (checkLocation) {
                        Log.e("checkMap", "inside " + App.defaultAddress.getCity());
                        AppDatabase db = Room.databaseBuilder(getContext(),
                                AppDatabase.class, "CartDB")
                                .allowMainThreadQueries()
                                .build();
                        List<CartItem> cart_items = db.TransactionsDao().getAll();
                        db.close();

                        if (cart_items.size() == 0)
                        {
                            // Nothing to check out
                        }
                        else {
                            double min_order = Double.parseDouble(cart.getMarketMinOrderValue());
                            if (cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()) < min_order) {
                                Toast.makeText(getContext(), R.string.min_order_error, Toast.LENGTH_LONG).show();
                            } else if (cart_items.size() > 0) {
                                getTokenAndAuthenticate();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.cart_empty), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else {
                        Intent intent0 = new Intent(requireActivity(), MapVendors.class);
                        intent0.putExtra("checkout", "from_check");
                        App.addressContext = "cart";
                        App.isQuickOrder = "false";
                        startActivity(intent0);
                    }
                }
            }

            else {
                Intent intent0 = new Intent(requireActivity(), MapVendors.class);
                intent0.putExtra("checkout", "from_check");
                App.addressContext = "cart";
                App.isQuickOrder = "false";
                startActivity(intent0);
            }
        }



    }

    /**
     * Builds a CartItem for the given quantity and variation. Both price fields come from
     * Float.valueOf on the product's price string, which throws NumberFormatException if the
     * string is not numeric.
     */
    CartItem ConvertProductToCart(Product product, int quantity, int variationId)
    {
        CartItem cartItem = new CartItem();
     cartItem.quantity = quantity;
        cartItem.Price_Is = Float.valueOf(product.getPrice());
        Log.e("priceIs", String.valueOf(cartItem.Price_Is));
        cartItem.description = product.getDescription();
     cartItem.id = product.getId();

        // Images are tried in order: the product's main image when non-empty, then the first entry
        // of its image list, then the current market logo, which is also kept when the list is
        // null.
        String cartImage = App.CurrentMarketLogo;
        if (product.getMainImage()!= null && !product.getMainImage().isEmpty()) {
            cartImage = product.getMainImage();
        }
        else {
            if (product.getImages() != null) {
                if (product.getImages().size() == 0) {
                    cartImage = App.CurrentMarketLogo;
                }
                else {
                    cartImage = product.getImages().get(0).getSrc();
                }
            }
        }

        cartItem.Image = cartImage;
     cartItem.name = product.getName();
     cartItem.price = Float.valueOf(product.getPrice());
     cartItem.regularPrice = product.getRegularPrice();
     cartItem.salePrice = product.getSalePrice();
     cartItem.shortDescription = product.getShortDescription();
     cartItem.type = product.getType();
        cartItem.variation = variationId;
        // Items built here carry no variation text.
        cartItem.Variation_txt = "";

        return cartItem;
    }

    /**
     * Quick add from an offers row. Variable products open ProductDetailsActivity so a variation
     * can be picked; others are added once with variation -1 and the totals are redrawn.
     */
    @Override
    public void addToCart(Product product) {

        if (product.getType().equals("variable")) {
            Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
            intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketId);
            App.isQuickOrder = "false";
            startActivity(intent);
        }
        else {

            // Tax branch: the product is added through the model, the cart's market flags are
            // refreshed from App.SelectedSuperMarket, and the tax row is shown.
            if(Double.parseDouble(cart.getHasTaxes()) > 0) {
                additional_taxes.setVisibility(View.VISIBLE);

            // Quantity 1 and variation -1 add a single item with no variation to this market's
            // cart.
            ModelController.getInstance().getModel().addToCart(getContext(), product, 1, marketId, -1);

            cart.setIsOpen(App.SelectedSuperMarket.isOpen());
            cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                cart.setHasKmPrice(true);
            }
            else {
                cart.setHasKmPrice(false);
            }
            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            // The market's fixed fee replaces the cart's only when the default address has no
            // coordinates.
            if (App.defaultAddress.getCoordinates() == null) {
                cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
            }
            cart.setIsAcceptWallet(App.SelectedSuperMarket.isAcceptWallet());


                // The list is reloaded after the model's add so the new row appears.
                AppDatabase db = Room.databaseBuilder(getContext(),
                        AppDatabase.class, "CartDB")
                        .allowMainThreadQueries()
                        .build();

                List<CartItem> cart_items = db.TransactionsDao().getAll();
                db.close();
                mCartAdapter.setCartItems(cart_items);

                    rootView.findViewById(R.id.additional_tax).setVisibility(View.VISIBLE);
                    // The grand total is total plus tax_N, the same sum the other handlers show.
                    String tax_N = String.valueOf((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue()))*
                            (Double.parseDouble(cart.getHasTaxes())/100));
                    totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + Double.parseDouble(tax_N)))) + getResources().getString(R.string.egp)));

                    ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                            Float.parseFloat(String.valueOf(cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
                    ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                            Float.parseFloat(cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

                    ((TextView) rootView.findViewById(R.id.tv_cart_additonal_tax)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                            Float.parseFloat(tax_N)) + getResources().getString(R.string.egp)));
            }
            else {
                // No-tax branch: the same add and flag refresh, with the tax row hidden.
                additional_taxes.setVisibility(View.GONE);

                ModelController.getInstance().getModel().addToCart(getContext(), product, 1, marketId, -1);
                CartItem cartItem = ConvertProductToCart(product, 1, -1);
                cart.setIsOpen(App.SelectedSuperMarket.isOpen());
                cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
                cart.setIsAcceptWallet(App.SelectedSuperMarket.isAcceptWallet());
                cart.setMarketName(App.SelectedSuperMarket.getMarketName());
                if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                    cart.setHasKmPrice(true);
                }
                else {
                    cart.setHasKmPrice(false);
                }
                cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
                if (App.defaultAddress.getCoordinates() == null) {
                    cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
                }

                AppDatabase db = Room.databaseBuilder(getContext(),
                        AppDatabase.class, "CartDB")
                        .allowMainThreadQueries()
                        .build();

                double tax = 0;
                if(!(this.cart.getMarketName().isEmpty()))
                {
                    tax = ((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())) * (Double.parseDouble(cart.getHasTaxes())/100));
                }

                if(Double.parseDouble(cart.getHasTaxes()) > 0)
                {
                    totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + tax))) + getResources().getString(R.string.egp)));
                }
                else {
                    totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice()))) + getResources().getString(R.string.egp)));
                }
                List<CartItem> cart_items = db.TransactionsDao().getAll();
                db.close();
                mCartAdapter.setCartItems(cart_items);

                ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(Double.toString(cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
                ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                        Float.parseFloat(cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));
            }

        }

    }

    /**
     * Details callback from an offers row. Variable products open ProductDetailsActivity with the
     * product and market id; others are added to the cart once, just as in addToCart.
     */
    @Override
    public void showProductDetails(Product product) {
        if (product.getType().equals("variable")) {
            Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
            intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketId);
            App.isQuickOrder = "false";
            startActivity(intent);
        } else {

            ModelController.getInstance().getModel().addToCart(getContext(), product, 1, marketId, -1);

            CartItem cartItem = ConvertProductToCart(product, 1, -1);

            AppDatabase db = Room.databaseBuilder(getContext(),
                    AppDatabase.class, "CartDB")
                    .allowMainThreadQueries()
                    .build();

            // Market flags are copied from App.SelectedSuperMarket so UserCart matches the market
            // the item came from.
            cart.setIsOpen(App.SelectedSuperMarket.isOpen());
            cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                cart.setHasKmPrice(true);
            }
            else {
                cart.setHasKmPrice(false);
            }
            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            if (App.defaultAddress.getCoordinates() == null) {
                cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
            }
            cart.setIsAcceptWallet(App.SelectedSuperMarket.isAcceptWallet());


            double tax = 0;
            if(!(cart.getMarketName().isEmpty()))
            {
                tax = ((cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())) * (Double.parseDouble(cart.getHasTaxes())/100));
            }

            if(Double.parseDouble(cart.getHasTaxes()) > 0)
            {
                additional_taxes.setVisibility(View.VISIBLE);
                totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice() + tax))) + getResources().getString(R.string.egp)));
            }
            else {
                additional_taxes.setVisibility(View.GONE);
                totalPrice.setText(replaceOfArabic(String.format(Locale.ENGLISH,"%.2f",Float.parseFloat(Double.toString(cart.getTotalPrice()))) + getResources().getString(R.string.egp)));
            }

            // Reloads after the add and refreshes the subtotal and fee rows.
            List<CartItem> cart_items = db.TransactionsDao().getAll();
            db.close();
            mCartAdapter.setCartItems(cart_items);
            ((TextView) rootView.findViewById(R.id.total_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(Double.toString(cart.getTotalPrice() - Double.parseDouble(cart.getMarketDeliveryFeesValue())))) + getResources().getString(R.string.egp)));
            ((TextView) rootView.findViewById(R.id.tv_cart_delivery_price)).setText(replaceOfArabic(String.format(Locale.ENGLISH, "%.2f",
                    Float.parseFloat(cart.getMarketDeliveryFeesValue())) + getResources().getString(R.string.egp)));

        }
    }

    /**
     * Creates a single-use coupon through the store's REST API and assigns it to the current user.
     * The application context is captured up front so the callbacks can still write preferences
     * after the fragment detaches.
     */
    void setPromocode_to_user(String user_id) {
        final Context appContext = getContext().getApplicationContext();
        // Two services on different API versions: the coupon is created on the v3 base and
        // assigned to the user on the v2 base.
        final StoreAPIInterface storeServices =
                ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        final StoreAPIInterface storeServices2 =
                ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");

        RequestCreateCoupon requestCreateCoupon = new RequestCreateCoupon();
        // The code is the prefix 20off_ plus 12 random characters, 18 characters in all.
        requestCreateCoupon.setCode("20off_" + getRandomString(12));
        // Coupon settings: a fixed cart discount of 20, usable once, with individual_use set and
        // sale items not excluded.
        requestCreateCoupon.setAmount("20");
        requestCreateCoupon.setUsage_limit(1);
        requestCreateCoupon.setDiscount_type("fixed_cart");
        requestCreateCoupon.setExclude_sale_items(false);
        requestCreateCoupon.setIndividual_use(true);
        storeServices.CreateNewCoupon(requestCreateCoupon).enqueue(new Callback<RequestCreateCoupon>() {
            @Override
            public void onResponse(Call<RequestCreateCoupon> call, Response<RequestCreateCoupon> response) {
                // An unsuccessful coupon response stops here, so no assignment is attempted.
                if (!response.isSuccessful()) return;
                // The coupon code is sent as a text/plain body for the loaded user's id.
                RequestBody rb = RequestBody.create(
                        MediaType.parse("text/plain"), requestCreateCoupon.getCode());

                UserData user_model = ModelController.getInstance().getModel().getUser();
                storeServices2.SetPromoCodeToUser("" + user_model.getId(), rb).enqueue(new Callback<UserData>() {
                    @Override
                    public void onResponse(Call<UserData> call, Response<UserData> response) {
                        // Both values are saved once the assignment call returns any response:
                        // free_coupon holds the user_id from the promo link and promocode_free
                        // holds the coupon code. A non-empty free_coupon keeps onUserDataReady
                        // from offering the coupon again.
                        appContext.getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("free_coupon", user_id).apply();
                        appContext.getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putString("promocode_free", requestCreateCoupon.getCode()).apply();
                    }

                    @Override
                    public void onFailure(Call<UserData> call, Throwable t) {
                        Log.e("ModelController", "Failed to get super Markets Data", t);
                    }
                });
            }

            @Override
            public void onFailure(Call<RequestCreateCoupon> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });
    }


    /**
     * Shows a cancellable promo dialog; both the close view and the main button only dismiss it.
     */
    private void setDialog(String titleMessage,
                           int dropable_icon,
                           String Button_message,
                           String setSubTitle
    )
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promocode);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.btn_text)).setText(Button_message);


        // An empty title keeps the layout's default text and leaves out the icon.
        if(!titleMessage.equals("")) {
            ((TextView) dialog.findViewById(R.id.text)).setText(titleMessage);
            ((TextView) dialog.findViewById(R.id.text)).setCompoundDrawablesRelativeWithIntrinsicBounds(dropable_icon,0,0,0);
        }
        dialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
                                                         }
        );

        // The window's current layout params are copied, then set to match the parent in both
        // directions and centred before the dialog is shown.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams oldLP = window.getAttributes();
// Set new dimensions
        WindowManager.LayoutParams newLP = new WindowManager.LayoutParams();
        newLP.copyFrom(oldLP);
        newLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        newLP.gravity = Gravity.CENTER;
        newLP.height = WindowManager.LayoutParams.MATCH_PARENT;
// Apply the newly created set of layout parameters:
        window.setAttributes(newLP);
        dialog.show();
    }

    /**
     * Replaces each Arabic-Indic digit with its ASCII digit and leaves other characters as they
     * are, so "١٢٣" becomes "123".
     */
    String replaceOfArabic(String arabic) {
        return arabic.replace("٠", "0").replace("١", "1").replace("٢", "2").replace("٣", "3").replace("٤", "4")
                .replace("٥", "5").replace("٦", "6").replace("٧", "7").replace("٨", "8").replace("٩", "9");
    }

    /**
     * Loads featured published products for one market off the main thread and shows them in the
     * offers row. It needs the adapter built in onResume to exist before onPostExecute runs.
     */
    public class OffersGrabber extends AsyncTask<Void, Void, List<Product>> {
        /**
         * Its own market id, separate from the fragment's field of the same name.
         */
        int marketId;

        public OffersGrabber(int marketId) {
            this.marketId = marketId;
        }

        @Override
        protected List<Product> doInBackground(Void... params) {

            List<Product> products = new ArrayList<>();

            final StoreAPIInterface storeServices =
                    ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");

            try {
                // A blocking execute is acceptable here because doInBackground runs on a worker
                // thread; the arguments are the market id as a string, true, 100 and publish.
                Call<List<Product>> call = storeServices.getFeaturedProducts(
                        String.valueOf(marketId), true, 100, "publish");
                Response<List<Product>> response = call.execute();
                products = response.body();

            } catch (IOException e) {
                // On a network error the empty list created above is returned.
                e.printStackTrace();
            }
            return products;
        }

        @Override
        protected void onPostExecute(List<Product> result) {
            super.onPostExecute(result);
            // The offers section becomes visible only when at least one product came back, but the
            // adapter receives the list either way.
            if (result.size() > 0)
                rootView.findViewById(R.id.offers_container).setVisibility(View.VISIBLE);

            marketOfferRecyclerViewAdapter.setProductList(result);
        }
    }
}
