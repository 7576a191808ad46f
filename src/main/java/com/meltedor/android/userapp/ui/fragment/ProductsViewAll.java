/*
 * Shows a two-column grid of products that arrive serialized in the launching Intent, with a live
 * text filter, a cart count badge and an add-to-cart flow. onCreate reads a title resource id and
 * the product list from the extras, hands the list to the adapter and wires the search, close,
 * back and cart controls. Once the window is attached, the adapter reports item actions back
 * through IProductListListener to addToCart and showProductDetails. The cart badge is recounted
 * from the Room database "CartDB" on every resume and after each successful add. When the model
 * refuses an add, a dialog offers to replace the cart contents instead.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.adapter.ProductRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.util.ArrayList;
import java.util.List;

public class ProductsViewAll extends AppCompatActivity implements IProductListListener {
    /**
     * Full, unfiltered product list; the search filter always scans this list and hands the
     * adapter only the matching subset, so the list itself is never narrowed.
     */
    List<Product> list_products;
    private ProductRecyclerViewAdapter productsRecycleViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        // Empty placeholder until the list from the Intent extras replaces it at the end of
        // onCreate.
        list_products=new ArrayList<>();
        View progress_bar_layout=findViewById(R.id.show_loading2);
        // The products come complete in the extras, so the loading view is hidden from the start.
        progress_bar_layout.setVisibility(View.GONE);
        findViewById(R.id.search).setVisibility(View.VISIBLE);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.search_bar_container).setVisibility(View.VISIBLE);
            }
        });
        // Closing only hides the bar; whatever filter was last applied stays on the adapter.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.search_bar_container).setVisibility(View.GONE);
            }
        });

        SearchView searchView=findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to SearchView's default handling; all filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-sensitive substring match on name or description: "Milk" matches "Milk 1L"
                // but not "milk 1L". Empty text matches every product, because every string
                // contains "", so clearing the box restores the full list.
                List<Product> spec_list=new ArrayList<>();

                for (int i=0;i<list_products.size();i++){
                if(list_products.get(i).getName().contains(newText)||list_products.get(i).getDescription().contains(newText)){
                    spec_list.add(list_products.get(i));
                }
                }
                productsRecycleViewAdapter.setProductList(spec_list);
                return true;
            }
        });
        // The adapter is built with the grid item layout; its Glide manager, listener and list are
        // attached afterwards.
        productsRecycleViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item2);
        ImageView mBack;
        mBack=findViewById(R.id.back);
        View cart_layout=findViewById(R.id.cart_container);
        cart_layout.setVisibility(View.VISIBLE);
        cart_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CartActivity.class));
            }
        });
        // The layout may lack a back button, so the listener is set only when the view exists.
        if(mBack!=null){
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   finish();
                }
            });
        }
        TextView titleView=findViewById(R.id.title);
        // "title_is" carries a string resource id, not text, and is resolved here; the Intent must
        // carry extras or getExtras() returns null.
        String title=getString(getIntent().getExtras().getInt("title_is"));
        titleView.setText(title);
        final GridLayoutManager mLinearLayout = new GridLayoutManager(this, 2);
        RecyclerView mListView = findViewById(R.id.rv_market_list);
        // Glide.with(this) ties image loading to this activity's lifecycle.
        productsRecycleViewAdapter.setGlideManager(Glide.with(this));
        mListView.setLayoutManager(mLinearLayout);
        mListView.setAdapter(productsRecycleViewAdapter);
        // Unchecked cast: the "data" extra must be a serialized List of Product.
        list_products=(List<Product>) getIntent().getExtras().getSerializable("data");
        productsRecycleViewAdapter.setProductList(list_products);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The count badge opens the cart too, like the cart container set up in onCreate.
        findViewById(R.id.count_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProductsViewAll.this, CartActivity.class));
            }
        });
        // A new Room instance is built for each count, queried on the main thread (allowed
        // explicitly), then closed; the badge shows the number of rows returned by getAll().
        AppDatabase db = Room.databaseBuilder(getApplicationContext(),AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        int size =db.TransactionsDao().getAll().size();
        db.close();
        // When the cart is empty, the badge is hidden.
        if(size>0){
            TextView txt=findViewById(R.id.count_cart);

            txt.setText(size+"");
            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.count_cart).setVisibility(View.GONE);
        }
    }

    /**
     * The listener is registered here, after onCreate has built the adapter, so item taps can
     * reach addToCart and showProductDetails.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            productsRecycleViewAdapter.setProductListListener(this);
        } catch (ClassCastException e) {
            // Rethrown with a message naming this activity.
            throw new ClassCastException(toString() + " must implement IProductListListener");
        }
    }

    /**
     * Asks the model to add one unit of the product for App.CLICKED_SHOP_ID. On success it stores
     * accept_coupons in the "meltedor" preferences, refreshes the badge, logs an Add_To_Cart
     * analytics event tagged with the market name, shows a toast and copies the selected market's
     * settings into UserCart. On refusal it asks the user whether to replace the cart.
     */
    @Override
    public void addToCart(Product p) {
        // Created before the branch so both the direct path and the dialog callback write market
        // settings through the same object.
        UserCart user_cart=new UserCart(this);
        boolean added= ModelController.getInstance().getModel().addToCart(getApplicationContext(),p,1, App.CLICKED_SHOP_ID,-1);
        if (added==true){
            getSharedPreferences("meltedor", MODE_PRIVATE).edit().putBoolean( "accept_coupons",App.accept_coupons).apply();
            AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class,"CartDB" ).allowMainThreadQueries().build();
            int size = db.TransactionsDao().getAll().size();
            db.close();
            TextView txt=findViewById(R.id.count_cart);
            txt.setText(size+"");
            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // App.SelectedSuperMarket must be non-null here, as its market name is read for the
            // log and the analytics bundle.
            Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());
            Bundle bundle = new Bundle();
            bundle.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());

            mFirebaseAnalytics.logEvent("Add_To_Cart", bundle);
            Toast.makeText(this, getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
            getSharedPreferences("meltedor", MODE_PRIVATE).edit().putBoolean( "accept_coupons",App.accept_coupons).apply();
            user_cart.setIsOpen(App.SelectedSuperMarket.isOpen());
            user_cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            user_cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            user_cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            user_cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            // price_per_km is a string: "0" or "0.0" gives false, "2.5" gives true, and a
            // non-numeric value throws NumberFormatException.
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km())!=0){
                //this market has kmprice
                user_cart.setHasKmPrice(true);
            } else{
                user_cart.setHasKmPrice(false);
            }
            user_cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            user_cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
        }else{
            // Reached when addToCart returns false; the positive button retries the same product,
            // quantity and shop through addToCartReplace.
            AlertDialog diaBox = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.alert_to_add_to_cart))
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            // Same arguments as the first attempt, but through the replacing call.
                            boolean added= ModelController.getInstance().getModel().addToCartReplace(getApplicationContext(),p,1,App.CLICKED_SHOP_ID,-1);
                            if(added==true) {
                                getSharedPreferences("meltedor", MODE_PRIVATE).edit().putBoolean( "accept_coupons",App.accept_coupons).apply();
                                getSharedPreferences("meltedor", MODE_PRIVATE).edit().putBoolean( "accept_coupons",App.accept_coupons).apply();
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());
                                Bundle bundle = new Bundle();
                                bundle.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());

                                mFirebaseAnalytics.logEvent("Add_To_Cart", bundle);
                                Toast.makeText(ProductsViewAll.this, getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();
                                // The badge is recounted only after the replacement succeeds.
                                AppDatabase db2 = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                                int size = db2.TransactionsDao().getAll().size();
                                db2.close();
                                TextView txt = findViewById(R.id.count_cart);

                                txt.setText(size + "");
                                findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
                                // Same market settings as on the direct path, so UserCart holds
                                // the selected market's values after a replacement too.
                                user_cart.setIsOpen(App.SelectedSuperMarket.isOpen());
                                user_cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                                user_cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                                user_cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
                                user_cart.setMarketName(App.SelectedSuperMarket.getMarketName());
                                if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km())!=0){
                                    //this market has kmprice
                                    user_cart.setHasKmPrice(true);
                                } else{
                                    user_cart.setHasKmPrice(false);
                                }
                                user_cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
                                user_cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
                            }else{
                                // Shown when the replacement also fails; the badge and UserCart
                                // are left unchanged.
                                Toast.makeText(ProductsViewAll.this, "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();

                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; the cart is not touched.
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setIcon(R.drawable.danger)
                    .show();
        }



    }

    /**
     * Opens the details screen with the tapped product and the current shop id, so details for
     * that shop can be shown there.
     */
    @Override
    public void showProductDetails(Product p) {

        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra(DataExchangeParam.ARG_PRODUCT,p);
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, App.CLICKED_SHOP_ID);
        startActivity(intent);
    }

}
