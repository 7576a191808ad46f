/*
 * Shows a screen of shop offers grouped by shop. onCreate starts one offers request for each shop
 * id in App.AllIdsShop, and each successful reply appends a ShoppingList row with the shop id,
 * name and products to the shared list that the RecyclerView shows. The adapter reports a tapped
 * row through OnSelectedIt, which stores that row's id and name in global_id and global_name.
 * addToCart and showProductDetails read those fields, so they use the last selected row, or the
 * initial empty name and id 0 if no row was selected. The cart badge count is read from the Room
 * CartDB on each resume and after each successful add.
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
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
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
import retrofit2.Response;

public class OffersNearbyFragment extends AppCompatActivity implements IProductListListener, TitlePositionListener {
    // Controls
    RecyclerView recycler;
    ShoppingListAdapter adapter;
    /**
     * Shop rows in the order replies arrive, not the order of all_ids. The adapter and
     * OnSelectedIt both index into this list.
     */
    List<ShoppingList> list;
    /**
     * Shop name and id of the row last reported by OnSelectedIt. addToCart and showProductDetails
     * send these with the product.
     */
    String global_name="";
    int global_id=0;
    /**
     * Points at the App lists, which are matched by index: request position i uses id i and name
     * i.
     */
    List<Integer> all_ids;
    List<String> all_names;
    View general_loading;
    /**
     * Glide options for the loading GIF: centre crop with corners rounded by 16 pixels, caching
     * the decoded resource on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);

        // The cart container is made visible and opens CartActivity on tap. The count badge gets
        // its own listener in onResume.
        findViewById(R.id.cart_container).setVisibility(View.VISIBLE);

        findViewById(R.id.cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CartActivity.class));
            }
        });

        ImageView Imageback = findViewById(R.id.back);
        if (Imageback != null)
            Imageback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        ((TextView)findViewById(R.id.title)).setText(getString(R.string.offers_nearby));

        // Loading
        general_loading = findViewById(R.id.show_loading2);
        // Stays visible until the first reply or failure hides it. If all_ids is empty, no request
        // runs and the loading view is never hidden.
        general_loading.setVisibility(View.VISIBLE);
        ImageView general = findViewById(R.id.general_loading);
        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(general);


        list =new ArrayList<>();
        all_ids = App.AllIdsShop;
        all_names = App.AllNamesShop;
        recycler =findViewById(R.id.rv_market_list);
        recycler.setNestedScrollingEnabled(true);
        recycler.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);

        // The first adapter wraps the still-empty list, so the RecyclerView has an adapter before
        // any reply arrives. This activity serves as both listeners.
        adapter=new ShoppingListAdapter(this, list,this, this);
        recycler.setAdapter(adapter);

        // All requests start at once. Retrofit's enqueue delivers each reply on the main thread,
        // in the order the replies arrive.
        for (int i = 0 ; i < all_ids.size() ; i++) {
            int temp = i;
            requestMarketList(temp);
        }

    }

    /**
     * Requests the offers for the shop at this index of all_ids. position must be valid in
     * all_names too, because the callback reads the name at the same index.
     */
    public void requestMarketList (final int position) {
        Log.e("valueRes: " , "pos , " + position);
        StoreAPIInterface mService = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        // The shop id is sent as a string, with a fixed status argument.
        Call<List<Product>> call =  mService.getShopOffers(true,all_ids.get(position)+"","publish");
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                ShoppingList temp = new ShoppingList();
                temp.setVendor_id(all_ids.get(position));
                temp.setVendor_name(all_names.get(position));
                // A reply with no body, such as one with an HTTP error status, goes down the
                // failure path with the status code in the message, so no empty row is added.
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                Log.e("valueRes: " , "here , " + response.body().toString());

                // The body list is stored unchanged as the row's items.
                List<Product> remove_null = response.body();

                temp.setItems(remove_null);
                Log.e("valueRes: " , "here , " + temp.getItems().size());
                // Each reply adds one shop row and then installs a new adapter over the same list.
                // The loading view is hidden on the first reply that arrives. A failed request
                // adds nothing, hides the loading view and shows an error message.
                list.add(temp);
                adapter = new ShoppingListAdapter(OffersNearbyFragment.this, list, OffersNearbyFragment.this, OffersNearbyFragment.this);
                general_loading.setVisibility(View.GONE);
                recycler.setAdapter(adapter);
            }
            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // Each failed shop shows its own toast, so several failures show several toasts.
                Log.e("ModelController", "Failed to get super Markets Data", t);
                general_loading.setVisibility(View.GONE);
                Toast.makeText(OffersNearbyFragment.this, "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The badge itself opens the cart as well. This listener is set again on every resume.
        findViewById(R.id.count_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OffersNearbyFragment.this, CartActivity.class));

            }
        });

        // A Room instance is built and closed around each count. allowMainThreadQueries lets this
        // query run on the UI thread. The badge shows the number of rows from getAll and is hidden
        // when that number is zero.
        AppDatabase gallery_db = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        int count = gallery_db.TransactionsDao().getAll().size();
        gallery_db.close();

        if (count > 0)
        {
            ((TextView)findViewById(R.id.count_cart)).setText(count+"");
            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);
        }
        else
            findViewById(R.id.count_cart).setVisibility(View.GONE);
    }

    @Override
    public void addToCart(final Product product) {
        // The selected shop name is stored in App.CLICKED_SHOP before the add, whether or not the
        // add succeeds.
        App.CLICKED_SHOP = global_name;

        // A false result does not update the cart badge here. Instead it opens a confirm dialog,
        // which retries through addToCartReplace with the same product, quantity, shop id and last
        // argument.
        boolean result = ModelController.getInstance().getModel().addToCart(getApplicationContext(), product, 1, global_id,-1);
        if (result){

            AppDatabase gallery_db = Room.databaseBuilder(getApplicationContext(),
                    AppDatabase.class, "CartDB").allowMainThreadQueries().build();

            int cart_items_count = gallery_db.TransactionsDao().getAll().size();
            gallery_db.close();

            ((TextView)findViewById(R.id.count_cart)).setText(cart_items_count + "");
            findViewById(R.id.count_cart).setVisibility(View.VISIBLE);

            FirebaseAnalytics mFirebaseAnalytics= FirebaseAnalytics.getInstance(OffersNearbyFragment.this);
            // The analytics event names the offer's shop; the cart's market settings were set
            // from that shop by addToCart.
            Log.e("getMarketNameCheck",global_name);
            final Bundle params = new Bundle();
            params.putString("Add_to_Cart_from",global_name);
            mFirebaseAnalytics.logEvent("Add_To_Cart",params);


            Toast.makeText(this, getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
        }else {
            // The confirm path repeats the success steps of the direct add: analytics, toast and
            // badge update. If the replace also reports false, only an error toast is shown.
            final AlertDialog.Builder alert = new AlertDialog.Builder(OffersNearbyFragment.this);
            alert.setMessage(getString(R.string.alert_to_add_to_cart));
            alert.setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    boolean resultAd = ModelController.getInstance().getModel().addToCartReplace(getApplicationContext(), product, 1, global_id,-1);
                    if (resultAd) {
                        FirebaseAnalytics mFirebaseAnalytics= FirebaseAnalytics.getInstance(getApplicationContext());
                        Log.e("getMarketNameCheck",global_name);
                        final Bundle params = new Bundle();
                        params.putString("Add_to_Cart_from",global_name);
                        mFirebaseAnalytics.logEvent("Add_To_Cart",params);

                        Toast.makeText(OffersNearbyFragment.this, getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();

                        AppDatabase gallery_db = Room.databaseBuilder(getApplicationContext(),
                                AppDatabase.class, "CartDB").allowMainThreadQueries().build();

                        int cart_items_count = gallery_db.TransactionsDao().getAll().size();
                        gallery_db.close();

                        ((TextView)findViewById(R.id.count_cart)).setText(cart_items_count+"");
                        findViewById(R.id.count_cart).setVisibility(View.VISIBLE);

                    } else
                        Toast.makeText(OffersNearbyFragment.this, "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
                }
            });
            // Cancel only closes the dialog. The cart and badge are left unchanged.
            alert.setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).setIcon(R.drawable.danger).show();
        }
      }

    @Override
    public void showProductDetails(Product product) {
        App.CLICKED_SHOP = global_name;
        // Opens product details with the product and the selected shop id. App.CLICKED_SHOP is set
        // first, so it holds the selected shop name.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, global_id);
        startActivity(intent);
    }

    @Override
    public void OnSelectedIt(int position) {
        // position indexes list, so the id and name come from the tapped row itself, whatever
        // order the replies arrived in. Example: if the reply for all_ids index 2 arrived first,
        // position 0 gives that shop's id.
        global_id = list.get(position).getVendor_id();
        global_name = list.get(position).getVendor_name();
    }
}
