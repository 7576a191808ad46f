/*
 * Runs as an activity where the user types a product query; each non-empty query is sent with the
 * market id from the launching intent to ModelController.searchProducts, and the results come back
 * asynchronously through onProductListReady. The activity registers as a product-list observer in
 * onAttachedToWindow and unregisters in onDetachedFromWindow, so results are delivered only while
 * its window is attached. Results fill a two-column grid whose adapter calls back into addToCart
 * and showProductDetails. The loading overlay is the shared state between the two halves: it is
 * shown when a search is sent and hidden when a result arrives.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.listener.IProductListObserver;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.adapter.ProductRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.util.ArrayList;
import java.util.List;

public class SearchProductsFragment extends AppCompatActivity implements IProductListObserver, IProductListListener{


    /**
     * Key under which the launching intent must supply the market id read in onCreate.
     */
    private static final String ARG_MARKET_ID = "MARKET_ID";
    private static final String ARG_CATEGORY = "Categroy";
    /**
     * Read once in onCreate and sent unchanged with every search request.
     */
    private int mMarketId;
    private ProductRecyclerViewAdapter productsRecycleViewAdapter;
    /**
     * Overlay that is visible between sending a search and receiving its result in
     * onProductListReady.
     */
    View general_loading;
    ImageView loading_super;
    /**
     * Holds the last non-null result list delivered to this screen; the adapter receives the same
     * list.
     */
    List<Product> list_products;
    /**
     * Center crop plus 16-pixel rounded corners, caching the transformed result on disk; applied
     * to the animated loading GIF below.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        list_products = new ArrayList<>();
        // Created before any view lookup so that the adapter exists by the time results or
        // listener registration reach it.
        productsRecycleViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item2);

        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);
        loading_super = findViewById(R.id.general_loading);
        Glide
                .with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);


        // getExtras() must return non-null, so this screen has to be started with extras; if the
        // key is missing, getInt yields 0 and searches go out with market id 0.
        mMarketId = getIntent().getExtras().getInt(ARG_MARKET_ID);
        final TextInputEditText searchView = findViewById(R.id.searchView);
        TextInputLayout search_container = findViewById(R.id.search_cont);
        search_container.setHint(getResources().getString(R.string.search_product));
        search_container.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        // Focusing the field and forcing the soft keyboard lets the user start typing immediately
        // without tapping the field.
        searchView.requestFocus();
        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Handles the keyboard's search key; other IME actions return false, so the default
        // handling applies to them.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                       @Override
                       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                               boolean handled = false;
                               if (actionId == EditorInfo.IME_ACTION_SEARCH){
                                       // Only an empty string is skipped; there is no trim, so a
                                       // query of two spaces is still sent to the model.
                                       if (!searchView.getText().toString().isEmpty()) {
                                   general_loading.setVisibility(View.VISIBLE);
                                    ModelController.getInstance().searchProducts(mMarketId , searchView.getText().toString());
                                       }
                                   Log.e("testSearch" ,String.valueOf(mMarketId +" and " +searchView.getText().toString()));
                                   // Reports the action as consumed even when the query was empty
                                   // and nothing was sent.
                                   handled = true;
                           }
                           return handled;
                       }
                   });
        // Same search path as the keyboard action, for users who tap the on-screen button instead.
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchView.getText().toString().isEmpty()) {
                    general_loading.setVisibility(View.VISIBLE);
                    ModelController.getInstance().searchProducts(mMarketId , searchView.getText().toString());
                }
                Log.e("testSearch1" ,String.valueOf(mMarketId +" and " +searchView.getText().toString()));
            }
        });
        ImageView backButton = findViewById(R.id.back);
        // The layout may have no back view, so the listener is attached only when one is found.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        general_loading.setVisibility(View.GONE);


        // Two columns: a list of 5 products fills three rows, with the last row half full.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this , 2);

        RecyclerView recyclerView = findViewById(R.id.rv_market_list);
        // Passing a Glide manager bound to this activity ties the item image loads to the
        // activity's lifecycle.
        productsRecycleViewAdapter.setGlideManager(Glide.with(this));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(productsRecycleViewAdapter);

    }



    @Override
    public void onProductListReady(List<Product> products) {
        if (products != null) {
            Log.e("hhhherere" ,products.size() +"gg");
            if (products.size() == 0)
            {
                ((TextView)findViewById(R.id.empty_text)).setText("لا يوجد نتائج للبحث");
                findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_container).setVisibility(View.GONE);
            }
            findViewById(R.id.rv_market_list).setVisibility(View.VISIBLE);


            list_products= products;
            productsRecycleViewAdapter.setProductList(products);
        }else {
            findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_market_list).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.empty_text)).setText("لا يوجد نتائج للبحث");
        }
        general_loading.setVisibility(View.GONE);


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here rather than in onCreate pairs with the removal in onDetachedFromWindow,
        // so the model never calls back into a screen without a window.
        ModelController.getInstance().attachToProductListObservers(this );

        try {
            productsRecycleViewAdapter.setProductListListener(this);
        }catch (ClassCastException e) {
            throw new ClassCastException(" must implement IProductListListener");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the model would keep a reference to this activity and keep calling
        // onProductListReady after it is gone.
        ModelController.getInstance().detachFromProductListObservers(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void addToCart(final Product product) {
        boolean can_add = ModelController.getInstance().getModel().addToCart(getApplicationContext(), product, 1, App.CLICKED_SHOP_ID, -1);

        // Created before the branch and declared final so that the dialog's button handler can use
        // the same instance later.
        final UserCart data = new UserCart(this);
        if (can_add) {

            SharedPreferences prefs = getSharedPreferences("meltedor", MODE_PRIVATE);
            // The current App.accept_coupons value is saved to the meltedor preferences at each
            // successful add.
            prefs.edit().putBoolean("accept_coupons", App.accept_coupons).apply();

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SearchProductsFragment.this);
            Log.e("getMarketNameCheck" ,  App.SelectedSuperMarket.getMarketName() );
            Bundle Add_product2 = new Bundle();
            Add_product2.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName() );
            mFirebaseAnalytics.logEvent("Add_To_Cart", Add_product2);




            Toast.makeText(SearchProductsFragment.this, getString(R.string.product_added_to_cart),
                    Toast.LENGTH_SHORT).show();
            data.setIsOpen(App.SelectedSuperMarket.isOpen());
            data.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            data.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            data.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            data.setMarketName(App.SelectedSuperMarket.getMarketName());
            // The per-km price arrives as a string. "0" or "0.0" gives false and "2.5" gives true;
            // a non-numeric string throws NumberFormatException and null throws
            // NullPointerException.
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                data.setHasKmPrice(true);
            } else
                data.setHasKmPrice(false);
            data.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            data.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());

        } else {
            // Reached when the plain add is refused; nothing changes in the cart until the user
            // confirms.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchProductsFragment.this);
            alertDialog.setMessage(getString(R.string.alert_to_add_to_cart));
            alertDialog.setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // We try to add to cart again, replacing the current cart
                    boolean can_add = ModelController.getInstance().getModel().addToCartReplace(getApplicationContext(), product, 1, App.CLICKED_SHOP_ID, -1);
                    // Repeats the success steps of the plain add, except that the toast is long
                    // rather than short.
                    if (can_add) {
                        SharedPreferences prefs = getSharedPreferences("meltedor", MODE_PRIVATE);
                        prefs.edit().putBoolean("accept_coupons", App.accept_coupons).apply();

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        Log.e("getMarketNameCheck" ,  App.SelectedSuperMarket.getMarketName() );
                        Bundle Add_product2 = new Bundle();
                        Add_product2.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName() );
                        mFirebaseAnalytics.logEvent("Add_To_Cart", Add_product2);

                        Toast.makeText(SearchProductsFragment.this, getString(R.string.product_added_to_cart),
                                Toast.LENGTH_LONG).show();

                        data.setIsOpen(App.SelectedSuperMarket.isOpen());
                        data.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                        data.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                        data.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
                        data.setMarketName(App.SelectedSuperMarket.getMarketName());
                        if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                            data.setHasKmPrice(true);
                        } else
                            data.setHasKmPrice(false);
                        data.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
                        data.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
                    } else {
                        // Replacement also failed, so the cart data is left as it was and only a
                        // generic error is shown.
                        Toast.makeText(SearchProductsFragment.this, "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
                    }

                }
            });
            // Cancelling only closes the dialog, leaving the existing cart untouched.
            alertDialog.setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setIcon(R.drawable.danger).show();
        }
    }

    @Override
    public void showProductDetails(Product product) {
        Intent intent = new Intent(SearchProductsFragment.this, ProductDetailsActivity.class);
        intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, App.CLICKED_SHOP_ID);
        startActivity(intent);


    }
}
