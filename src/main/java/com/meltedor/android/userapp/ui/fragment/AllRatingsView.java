/*
 * Fragment that lists the reviews of one shop, whose id arrives as the "MARKET_ID" argument.
 * onCreateView inflates the shared list layout, hides its title bar, and starts the loading
 * indicator over an adapter with an empty list. It then requests the reviews at once. The pending
 * call is kept in ratingsCall so that onDestroyView can cancel it. The failure callback ignores
 * cancelled calls and sends every other failure, unsuccessful response or null body to
 * showLoadError. A good reply swaps in a new adapter over the returned reviews.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.RatingViewMainResponse;
import com.meltedor.android.userapp.model.Rating_view;
import com.meltedor.android.userapp.ui.adapter.RatingViewAdapter;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllRatingsView extends Fragment {
    RecyclerView recycler;

    List<Rating_view> list;
    RatingViewAdapter adapter ;

    View general_loading,rootView;

    /**
     * Holds the request that is in flight, so it can be cancelled when the view is destroyed. It
     * is null once cancelled.
     */
    Call<RatingViewMainResponse> ratingsCall;

    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.list_view, container, false);

        rootView.findViewById(R.id.title_container).setVisibility(View.GONE);
        TextView title = rootView.findViewById(R.id.title);
        title.setText("التقييمات");
        list = new ArrayList<>();
        // The loading view stays visible until the callback either fills the list or shows an
        // error.
        general_loading =  rootView.findViewById(R.id.show_loading2) ;
        general_loading.setVisibility(View.VISIBLE);
        ImageView super_markets_loading = rootView.findViewById(R.id.general_loading);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(super_markets_loading);
        recycler = rootView.findViewById(R.id.rv_market_list);
        recycler.setNestedScrollingEnabled(true);
        recycler.setHasFixedSize(true);
        //use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        //specify an adapter
        adapter = new RatingViewAdapter(getContext(),list);
        // An adapter over the empty list is set first, so the RecyclerView has an adapter before
        // the reply arrives.
        recycler.setAdapter(adapter);
        requestMarketList();
        return rootView;
    }
    public void requestMarketList(){

        StoreAPIInterface sapii = ServiceGenerator.createService(
                StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        // getArguments() must be non-null. If "MARKET_ID" is missing, Bundle.getInt returns 0 and
        // that id is requested.
        Call<RatingViewMainResponse> call = sapii.getRatingsOfShop(getArguments().getInt("MARKET_ID"));
        ratingsCall = call;
        call.enqueue(new Callback<RatingViewMainResponse>() {
            @Override
            public void onResponse(Call<RatingViewMainResponse> call, Response<RatingViewMainResponse> response) {
                Log.e("valueRes: " , "here , is" );
                // Both a non-2xx status and a missing body show the error message instead of an
                // empty list.
                if (!response.isSuccessful() || response.body() == null) {
                    showLoadError();
                    return;
                }
                // getData() and getReviews() must be non-null, because list.size() is called on
                // the result.
                list = response.body().getData().getReviews();
                Log.e("valueRes: " , "here , " + list.size() );
                // A new adapter is needed because the list field now refers to the reply's list,
                // not the one the first adapter holds.
                adapter = new RatingViewAdapter(getContext(), list);
                general_loading.setVisibility(View.GONE);
                recycler.setAdapter(adapter);
                // With no reviews, the list stays empty and a fixed no-reviews message is shown.
                if(list.size()==0){
                   rootView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
                    ((TextView)rootView.findViewById(R.id.empty_text)).setText("لا يوجد تقييمات") ;
                    general_loading.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<RatingViewMainResponse> call, Throwable t) {
                // log error here since request failed
                Log.e("ModelController", "Failed to get super Markets Data", t);
                // Cancelling in onDestroyView also ends up here. Returning early keeps a torn-down
                // view from being updated.
                if (call.isCanceled()) {
                    return;
                }
                showLoadError();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The call is cancelled before super.onDestroyView() so its callback does not touch
        // rootView after teardown. It is then cleared so a later call to this method skips it.
        if (ratingsCall != null) {
            ratingsCall.cancel();
            ratingsCall = null;
        }
        super.onDestroyView();
    }

    /**
     * Shared by the unsuccessful-response and non-cancelled-failure paths: hides the loading view
     * and shows a fixed load-error message in place of the list.
     */
    private void showLoadError() {
        general_loading.setVisibility(View.GONE);
        TextView emptyText = rootView.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("تعذر تحميل التقييمات");
    }
}
