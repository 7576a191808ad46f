/*
 * Activity that shows the current user's promo codes in a vertical list. onCreate sets up the back
 * button, title, an animated loading indicator and an adapter over an empty list. It then fetches
 * the codes from the store API if the model holds a user, and otherwise shows a no-coupons message
 * straight away. The fetch runs asynchronously through Retrofit. A reply with a body replaces both
 * the list field and the adapter and hides the loading view.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.PromoCode;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.ui.adapter.PromoCodeAdapter;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllPromoCodesFragment extends AppCompatActivity {
    RecyclerView recycler;

    List<PromoCode> list;
    PromoCodeAdapter adapter ;

    View general_loading ;

    /**
     * Glide options for the loading GIF: center-crop, then round the corners with radius 16,
     * caching the transformed resource on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        final ImageView back = findViewById(R.id.back);
        // The layout may not contain a back view, so the click handler is attached only when it is
        // found.
        if (back != null)
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.promo_code_title));
        // Starts with an empty list so the adapter has data to bind before the network reply
        // arrives.
        list = new ArrayList<>();
        general_loading =  findViewById(R.id.show_loading2) ;
        // The loading view stays visible until a branch below or the network callback hides it.
        general_loading.setVisibility(View.VISIBLE);
        ImageView super_markets_loading = findViewById(R.id.general_loading);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(super_markets_loading);
        recycler = findViewById(R.id.rv_market_list);
        recycler.setNestedScrollingEnabled(true);
        recycler.setHasFixedSize(true);
        //use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        //specify an adapter
        adapter = new PromoCodeAdapter(this,list);
        recycler.setAdapter(adapter);
        // requestMarketList reads the user's id without a null check, so it must only run when a
        // user is present.
        if(ModelController.getInstance().getModel().getUser()!=null)
            requestMarketList();
        else{
            (findViewById(R.id.empty_text)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.empty_text)).setText(R.string.on_coupons) ;
            // No request is made in this branch, so nothing else would hide the loading view.
            general_loading.setVisibility(View.GONE);
        }
    }
    public void requestMarketList(){

        StoreAPIInterface sapii = ServiceGenerator.createService(
                StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        UserData userData = ModelController.getInstance().getModel().getUser();
        Log.e("valueRes: " , "here , " + userData.getId() );
        // The promo codes are requested for the current user's id.
        Call<UserDataResponse> call = sapii.getPromoCodes(userData.getId());
        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                Log.e("valueRes: " , "here , is" );
                // Retrofit gives a null body for unsuccessful HTTP responses too. In that case
                // only the loading view is hidden and no message is shown.
                if (response.body() == null) {
                    general_loading.setVisibility(View.GONE);
                    return;
                }
                // getData() and getPromo_codes() must be non-null here, because list.size() is
                // called right after.
                list = response.body().getData().getPromo_codes();
                Log.e("valueRes: " , "here , " + list.size() );
                // The list field now points to a new list, so a new adapter is built over it. The
                // old adapter still holds the original empty list.
                adapter = new PromoCodeAdapter(AllPromoCodesFragment.this, list);
                general_loading.setVisibility(View.GONE);
                recycler.setAdapter(adapter);
                // An empty reply leaves an empty list, so a fixed explanatory message replaces the
                // list.
                if(list.size()==0){
                    (findViewById(R.id.empty_text)).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.empty_text)).setText("لا يوجد اكواد خصم ..عليك عمل طلبات شراء للحصول على نقاط واستبدالها بأكواد خصم") ;
                    general_loading.setVisibility(View.GONE);
                }
            }
            // A failure is logged and the loading view is hidden.
            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                // log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
                general_loading.setVisibility(View.GONE);
            }
        });
    }
}
