/*
 * Shows the signed-in user's shopping lists in a vertical RecyclerView, fetched from the store web
 * service, and lets the user add a listed product to the local cart or open its details. onCreate
 * builds the screen and calls requestMarketList only when the model holds a user; the request's
 * callback drops lists marked as on hold and installs a new adapter over what is left. The adapter
 * gets this activity as its listener, and OnSelectedIt stores the selected list's vendor id and
 * name in global_id and global_name. addToCart and showProductDetails pass those values on, so
 * until a list is selected they carry their initial values. The cart badge is recounted from the
 * Room "CartDB" database in onResume and after every successful add.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.ShoppingList;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.adapter.ShoppingListAdapter;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.ui.listener.TitlePositionListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements both listener interfaces so one instance can be handed to ShoppingListAdapter for
 * product actions and for list selection.
 */
public class ShoppingListFragment extends AppCompatActivity implements IProductListListener, TitlePositionListener {

    RecyclerView recycler;

    /**
     * Must be the same list the current adapter was built with, because OnSelectedIt indexes it
     * with adapter positions.
     */
    List<ShoppingList> list ;

    /**
     * Vendor name of the last selected list, copied into App.CLICKED_SHOP before a product is
     * added or opened.
     */
    String global_name = "";

    /**
     * Vendor id of the last selected list, sent with every cart add and with the product-details
     * intent.
     */
    int global_id = 0 ;

ShoppingListAdapter adapter;

    View general_loading;


    /**
     * Glide options for the loading GIF. They are built in the constructor so they are ready
     * before onCreate uses them, center-crop and then round corners with a radius of 16, and cache
     * the transformed resource on disk.
     */
    RequestOptions options;

    public ShoppingListFragment() {
        super();
        options = new RequestOptions()
                .centerCrop()
                .transform(new CenterCrop(), new RoundedCorners(16))

                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        ImageView button_back = findViewById(R.id.back);

        findViewById(R.id.cart_container).setVisibility(View.VISIBLE);

        findViewById(R.id.cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CartActivity.class));
            }
        });


        if(button_back!=null) {
            button_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        general_loading = findViewById(R.id.show_loading2);




        ((TextView)findViewById(R.id.title)).setText(getString(R.string.shopping_list_title));

        // The loading overlay stays visible until requestMarketList's callback hides it on
        // success, on a null body or on failure.
        general_loading.setVisibility(View.VISIBLE);

        ImageView waitingGif = findViewById(R.id.general_loading);

        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(waitingGif);

        list = new ArrayList<ShoppingList>();

recycler = findViewById(R.id.rv_market_list);
        recycler.setNestedScrollingEnabled(true);

        recycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        // An empty adapter is attached at once so the RecyclerView has one before the network
        // reply; this activity fills both listener roles.
        adapter = new ShoppingListAdapter(this, list, this,this);

        recycler.setAdapter(adapter);


        // requestMarketList reads the user's id with no null check, so it is only started when a
        // user exists; otherwise the empty message is shown and the loader hidden right away.
        if(ModelController.getInstance().getModel().getUser() != null){

            requestMarketList();

        }else{

            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.empty_text)).setText("عليك اضافة منتجات اولا الى قائمة الشراء السريع");
            general_loading.setVisibility(View.GONE);


        }




    }


/**
 * Fetches the user's lists asynchronously with Retrofit. enqueue delivers the callbacks on the
 * Android main thread, which is why they change views directly. Precondition: the model's user is
 * non-null.
 */
public void requestMarketList(){

    Log.e("valueRes: " , "started");

    StoreAPIInterface storeAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");


    UserData user = ModelController.getInstance().getModel().getUser();


    Log.e("getid: " , "startedtwo"+user.getId());



    // The user id is sent as a string together with the status filter "publish".
    storeAPIInterface.getShoppingLists(user.getId()+"","publish").enqueue(new Callback<UserDataResponse>(){
        @Override
        public void onResponse(Call<UserDataResponse> call, retrofit2.Response<UserDataResponse> response) {

            // Retrofit gives a null body for unsuccessful HTTP responses. The loader is hidden and
            // the empty adapter from onCreate stays, but unlike onFailure the empty message is not
            // shown.
            if (response.body() == null) {
                general_loading.setVisibility(View.GONE);
                return;
            }

            list =   response.body().getData().getShopping_list();

            List<ShoppingList> shoppingLists = response.body().getData().getShopping_list();



            // Drop the shopping lists that are on hold
            for(int i=shoppingLists.size()-1;i>=0;i--){


                // The loop runs backwards, so removing index i never shifts entries not yet
                // visited, and i stays valid in list whether or not list and shoppingLists are the
                // same object. Example: with three lists where 0 and 1 are on hold, index 1 and
                // then index 0 are removed, leaving the former index 2.
                Boolean is_hold = shoppingLists.get(i).isIs_hold() ;

                if(is_hold){

                    list.remove(i);

                }

            }


            // A fresh adapter over the filtered list replaces the one from onCreate, so the
            // positions reported to OnSelectedIt match list.
            adapter = new ShoppingListAdapter(ShoppingListFragment.this, list,ShoppingListFragment.this, ShoppingListFragment.this);

            general_loading.setVisibility(View.GONE);

            // Also covers the case where every list was on hold and was filtered out.
            if(list.size() == 0){

                findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.empty_text)).setText("عليك اضافة منتجات اولا الى قائمة الشراء السريع");

            }

            recycler.setAdapter(adapter);

        }

        @Override
        public void onFailure(Call<UserDataResponse> call, Throwable t) {
            Log.e("ModelController", "Failed to get super Markets Data", t);
            general_loading.setVisibility(View.GONE);
            // The empty view is shown with whatever text it already holds; this path does not set
            // the message.
            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        }
    });

}



    /**
     * The badge is refreshed every time the screen comes back, for example after returning from
     * CartActivity.
     */
    @Override
    public void onResume() {
        super.onResume();


        findViewById(R.id.count_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShoppingListFragment.this , CartActivity.class));
            }
        });



        // The database is opened on the main thread (allowed by allowMainThreadQueries), all cart
        // rows are loaded only to count them, and it is closed straight away. With 3 rows the
        // badge shows "3"; with 0 it is hidden.
        AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        int size2=db.TransactionsDao().getAll().size();
        db.close();

        if(size2 > 0){
            ((TextView)findViewById(R.id.count_cart)).setText(""+size2);
            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.count_cart).setVisibility(View.GONE);

        }
    }



    /**
     * Tries a direct add of one unit for vendor global_id. When the model accepts it, the badge,
     * an analytics event, a toast and the UserCart store fields are updated. When it returns
     * false, a confirmation dialog offers addToCartReplace with the same arguments and repeats the
     * same follow-up.
     */
    @Override
    public void addToCart(com.meltedor.android.userapp.model.data.Product product) {

        // Set before adding, so shared app state names the vendor of the selected list.
        App.CLICKED_SHOP = global_name ;

        UserCart userCart = new UserCart(ShoppingListFragment.this);

        if (ModelController.getInstance().getModel().addToCart(getApplicationContext(), product, 1, global_id,-1)) {
            AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                    AppDatabase.class, "CartDB").allowMainThreadQueries().build();
            // The rows are counted after the add, so the badge includes the new item.
            int size2=db.TransactionsDao().getAll().size();
            db.close();

            TextView count_cart = findViewById(R.id.count_cart);
            count_cart.setText(""+size2);

            Log.e("PriceIs4", String.valueOf(count_cart.getText()));

            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShoppingListFragment.this);


            // App.SelectedSuperMarket must be non-null here; its market name is used for both the
            // log and the analytics parameter.
            Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());

            Bundle eparams=new Bundle();
            eparams.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());
            mFirebaseAnalytics.logEvent("Add_To_Cart",eparams);

            Toast.makeText(this, getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();




            userCart.setIsOpen(App.SelectedSuperMarket.isOpen());
            userCart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());

            userCart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            userCart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());

            userCart.setMarketName(App.SelectedSuperMarket.getMarketName());


            // Any non-zero rate, such as "1.5", marks the cart as charging per km; "0" or "0.00"
            // clears it. A non-numeric value makes parseDouble throw NumberFormatException.
            if(Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0.00){
                userCart.setHasKmPrice(true);
            }else{
                userCart.setHasKmPrice(false);
            }

            userCart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());

            userCart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());

        }else {


            // Only shown when the direct add fails; choosing the negative button just closes the
            // dialog and leaves the cart unchanged.
            AlertDialog alert = new AlertDialog.Builder(ShoppingListFragment.this)
                    .setMessage(getString(R.string.alert_to_add_to_cart))
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Dismiss the dialog
                            dialogInterface.dismiss();

                            // Replace variant of the add, called with the same product, quantity
                            // and vendor id as the first attempt.
                            if (ModelController.getInstance().getModel().addToCartReplace(getApplicationContext(), product, 1, global_id,-1)) {

                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                                Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());

                                Bundle eparams=new Bundle();
                                eparams.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());
                                mFirebaseAnalytics.logEvent("Add_To_Cart",eparams);

                                Toast.makeText(ShoppingListFragment.this, getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();

                                AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                                        AppDatabase.class, "CartDB").allowMainThreadQueries().build();
                                // The rows are read after the replace, so the badge count set
                                // below reflects the cart's new contents.
                                List<CartItem> trans =db.TransactionsDao().getAll();
                                db.close();

                                userCart.setIsOpen(App.SelectedSuperMarket.isOpen());
                                userCart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());

                                userCart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                                userCart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());

                                userCart.setMarketName(App.SelectedSuperMarket.getMarketName());


                                if(Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0.00){
                                    userCart.setHasKmPrice(true);
                                }else{
                                    userCart.setHasKmPrice(false);
                                }

                                userCart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());

                                userCart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());

                                int size2=trans.size();
                                ((TextView)findViewById(R.id.count_cart)).setText(""+size2);
                                findViewById(R.id.count_cart).setVisibility(View.VISIBLE);

                            } else {
                                // Reached only when the replace is also refused; the badge and
                                // UserCart are left as they were.
                                Toast.makeText(ShoppingListFragment.this, "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setIcon(R.drawable.danger)
                    .show();



        }


    }

    /**
     * Opens product details with the product and the selected list's vendor id as intent extras.
     */
    @Override
    public void showProductDetails(com.meltedor.android.userapp.model.data.Product productData) {

        App.CLICKED_SHOP = global_name ;

       Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra(DataExchangeParam.ARG_PRODUCT, productData);
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, global_id);

        startActivity(intent);

         }

    /**
     * position must be a valid index into list; the vendor id and name are read from that entry.
     */
    @Override
    public void OnSelectedIt(int position) {

        global_id = list.get(position).getVendor_id();
        global_name = list.get(position).getVendor_name();
    }
}
