/*
 * Shows a list of vendors narrowed by filters the user picks. onCreate binds the views and fetches
 * the filter parameters over Retrofit. The horizontal filter adapter reports selections to
 * getSelectedFilters, which joins them into one string and rebinds the filter button and the
 * scroll listener. Each page of vendors is requested through ModelController, and the result
 * arrives in onFilterVendorsReady while this activity is registered as an observer between
 * onAttachedToWindow and onDetachedFromWindow. Paging is driven by shared fields: paging_position,
 * isLast, mIsLoading, filterString and the list_vendors list that grows page by page.
 */
package com.meltedor.android.userapp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.FilterParamData;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.filterDataModel;
import com.meltedor.android.userapp.model.listener.FilterVendorsListener;
import com.meltedor.android.userapp.ui.adapter.FilterParamsAdapter;
import com.meltedor.android.userapp.ui.adapter.MarketsRecycleViewAdapter;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.ui.listener.onSelectedFilters;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterVendors extends AppCompatActivity implements onSelectedFilters, FilterVendorsListener, IMarketListListener {

    TextView clear ;
    TextView title,filter ;
    ImageView back;
    RecyclerView VendorsRecycler, filterRecycler;
    MarketsRecycleViewAdapter marketsRecycleViewAdapter;
    View general_loading;
    ImageView loading_super;
    /**
     * Holds the list object handed over by the filter adapter, not a copy, so later changes the
     * adapter makes to that list show up here.
     */
    List<String> selectedFilters = new ArrayList<>();
    /**
     * Comma-separated selection kept so that onResume and the null-result retry can reuse it; ""
     * means no filter chosen.
     */
    String filterString="";
    RequestOptions options;
    List<filterDataModel> filterParamData = new ArrayList<>();
    /**
     * Read from the "UserLocation" preferences once; if nothing is saved, both are "" and are
     * still sent with every page request.
     */
    String lat, _long;
    /**
     * Set once a page comes back empty; it blocks further scroll requests until the clear or
     * filter button resets it.
     */
    boolean isLast = false;
    /**
     * True from sending a page request until onFilterVendorsReady runs; the scroll listener
     * returns early while it holds.
     */
    boolean mIsLoading = false;
    /**
     * Next page to request, starting at 1; only onFilterVendorsReady advances it.
     */
    int paging_position = 1;
    FilterParamsAdapter filterParamsAdapter;
/**
 * Accumulates every page received for the current filter and is what the vendor adapter displays.
 */
ArrayList<SuperMarket> list_vendors;
/**
 * Created during field initialisation with this activity as its context; the scroll listener reads
 * child and item counts from it, so it must stay the layout manager of VendorsRecycler.
 */
final LinearLayoutManager layoutManager = new LinearLayoutManager(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_screen);
        findingViews();
        // findingViews hides the loading view, so it is shown again here, after the binding, for
        // the duration of the filter-parameter request.
        general_loading.setVisibility(View.VISIBLE);
        requestFilterParams(Locale.getDefault().getLanguage());
    }

    private void findingViews() {
        clear = findViewById(R.id.clear);
        title = findViewById(R.id.title);
        filter = findViewById(R.id.textView27);
        back = findViewById(R.id.back);
        filterRecycler = findViewById(R.id.filterRecycler);
        VendorsRecycler = findViewById(R.id.vendorRecycler);
        marketsRecycleViewAdapter = new MarketsRecycleViewAdapter(this);
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);
        loading_super = findViewById(R.id.general_loading);
        // A 16-pixel corner radius after a centre crop, with decoded resources cached on disk;
        // used for the animated waiting image.
        options = new RequestOptions()
                .centerCrop()
                .transform(new CenterCrop(), new RoundedCorners(16))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);
        list_vendors = new ArrayList<>();
        back.setOnClickListener(v->{finish();});
        VendorsRecycler.setAdapter(marketsRecycleViewAdapter);

        VendorsRecycler.setLayoutManager(layoutManager);
        lat = (getSharedPreferences("UserLocation", MODE_PRIVATE)
                .getString("latitude", ""));
        _long = (getSharedPreferences("UserLocation", MODE_PRIVATE)
                .getString("longitude", ""));
    }

    /**
     * Sends an asynchronous request for the filter parameters in the given language. On a good
     * response it fills the horizontal filter list and only then installs the clear button's
     * listener, so clear does nothing until the parameters have loaded.
     */
    public void requestFilterParams(String lang) {
        StoreAPIInterface storeAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        Call<FilterParamData> FilterParamRequests = storeAPIInterface.getFilterParams(lang);

        FilterParamRequests.enqueue(new Callback<FilterParamData>() {
            @Override
            public void onResponse(Call<FilterParamData> call, Response<FilterParamData> response) {

                // Only a non-null body whose status is "1" counts as success; any other response
                // leaves the loading view visible and the filter list empty.
                if (response.body() != null && response.body().getStatus().equals("1")){

                    general_loading.setVisibility(View.GONE);
                    filterParamsAdapter = new FilterParamsAdapter (response.body().getData(), FilterVendors.this, FilterVendors.this);
                    // Kept so that the clear button can rebuild the filter adapter without another
                    // network call.
                    filterParamData = response.body().getData();
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FilterVendors.this, LinearLayoutManager.HORIZONTAL, false);
                    filterRecycler.setLayoutManager(linearLayoutManager);
                    filterRecycler.setAdapter(filterParamsAdapter);
                    // Resets paging, drops the selection string and empties the vendor list, then
                    // reinstalls the scroll listener with "". No request is sent here; the next
                    // scroll that meets the end-of-list test asks for page 1 again.
                    clear.setOnClickListener(v->{

                        isLast = false;
                        paging_position = 1;
                        filterString = "";
                        // Replaces the adapter instance that received the earlier selections with
                        // a new one built from the same parameter data.
                        filterParamsAdapter = new FilterParamsAdapter (filterParamData, FilterVendors.this, FilterVendors.this);
                        filterRecycler.setAdapter(filterParamsAdapter);
                        list_vendors.clear();
                        marketsRecycleViewAdapter.setMarketList(new ArrayList<>());
                        VendorsRecycler.setAdapter(marketsRecycleViewAdapter);
                        pagination(filterString);
                    });
                }
            }

            @Override
            public void onFailure(Call<FilterParamData> call, Throwable t) {
                // A failed call is only logged; the loading view stays visible.
                Log.e("filterParamsError",""+t);
            }
        });
    }


    /**
     * Each call replaces the earlier scroll listener with a new one. It runs from onResume and
     * on every selection change. mIsLoading keeps the listener to one page request at a time.
     */
    public void pagination( String filterParams) {
        // Removing the old listener first keeps exactly one listener, bound to the latest
        // filterParams; otherwise each call would add another listener with its own captured
        // filter string.
        VendorsRecycler.clearOnScrollListeners();
        VendorsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener
                () {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // While a page request is pending, scroll events send nothing.
                        if (mIsLoading)
                            return;


                            Log.e("scrolls", "true");
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            // findFirstVisibleItemPosition returns -1 when no item is laid out, so
                            // with an empty list the test below reads -1 + 0 >= 0 - 1, which
                            // holds.
                            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                            Log.e("requestList1", "trueeee " + pastVisibleItems + " " + visibleItemCount + "" + " " + totalItemCount);
                            // request the next page when the end of the list is reached
                            if ((pastVisibleItems + visibleItemCount) >= totalItemCount - 1 && !isLast && !mIsLoading) {
                                Log.e("requestList", "trueeee " + pastVisibleItems + " " + visibleItemCount + "" + " " + totalItemCount);
                                Log.e("pagePosition", String.valueOf(paging_position)+filterParams);
                                // The result does not come back here; it is delivered later to
                                // onFilterVendorsReady.
                                ModelController.getInstance().requestFilterVendors(filterParams, paging_position,lat,_long);
                                general_loading.setVisibility(View.VISIBLE);

                                mIsLoading = true;

                            }


                        }

                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinstalls the scroll listener with the last selection string each time the screen
        // returns to the foreground.
        pagination(filterString);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for onFilterVendorsReady; requests sent while detached have no observer here
        // to receive them.
        ModelController.getInstance().attachToFilterVendorsObservers(this);
        try {
            marketsRecycleViewAdapter.setOnItemClickListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException("must implement IMarketListListener");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters so that results are no longer delivered to a detached window.
        ModelController.getInstance().detachFromFilterVendorsObservers(this);
    }

    @Override
    public void getSelectedFilters(List<String> selected) {
        selectedFilters = selected;
        Log.e("checkFilters", selectedFilters.size()+"");



        StringJoiner joiner = new StringJoiner(", ");

        for (int i = 0; i < selectedFilters.size(); i++) {
            joiner.add(selectedFilters.get(i));

        }
        String s = joiner.toString();
        Log.e(  "filterParams",s+" s");
        filterString = s;
        pagination(s);

    // Applies the filter at once: it resets the paging state, clears the displayed list, requests
    // page 1 and marks loading. paging_position stays 1 until the response advances it to 2.
    filter.setOnClickListener(v ->{
        isLast = false;
        paging_position = 1;
        list_vendors.clear();
        marketsRecycleViewAdapter.setMarketList(list_vendors);
        VendorsRecycler.setAdapter(marketsRecycleViewAdapter);
        ModelController.getInstance().requestFilterVendors(s,1,lat,_long);
        general_loading.setVisibility(View.VISIBLE);
        mIsLoading = true;

    });
}

    @Override
    public void onFilterVendorsReady(List<SuperMarket> list) {
        mIsLoading = false;

        general_loading.setVisibility(View.GONE);
        Log.e("filterVendor2", list_vendors.size() + "  " + (list != null ? list.size() : 0)+ " "+paging_position);
        paging_position += 1;
        if (list != null) {
            if (list.size() == 0) {
                Log.e("isLast", "true");
                isLast = true;
                return;
            }
            // Pages are appended, so the adapter always receives the whole accumulated list, not
            // only the new page.
            list_vendors.addAll(list);
            Log.e("filterVendor", list_vendors.size() + "  " + list.size());
            marketsRecycleViewAdapter.setGlideManager(Glide.with(this));
            marketsRecycleViewAdapter.setMarketList(list_vendors);
            if (list_vendors.size() != 0) {
                // Stores the accumulated list in the instance returned by Model.getInstance(), and
                // only when it is non-empty.
                Model.getInstance().setFilterList(list_vendors);

            }
            VendorsRecycler.setVisibility(View.VISIBLE);
            marketsRecycleViewAdapter.notifyDataSetChanged();
        } else {
            // no result: request the same page again
            paging_position -= 1;
            ModelController.getInstance().requestFilterVendors(filterString,paging_position,lat,_long);
        }
    }
    @Override
    public void onItemClick(SuperMarket item) {

        if(item.isOnHold()){
            setDialog();

        } else {
            if (!item.isOpen()) {
                // Message joins the vendor name with the delivery start time; navigation happens
                // only through the positive button.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_closed_alert)
                        .setMessage(getString(R.string.title_closed_alert_now) + " " + item.getMarketName() + " " + getString(R.string.desc_closed_alert) + item.getDeliveryStartTime())
                        .setPositiveButton(R.string.continue_closed_alert, (dialog, which) -> {
                            Intent intent = new Intent(this, MarketDataActivity.class);
                            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, item.getId());
                            App.CLICKED_SHOP = item.getMarketName();
                            App.CLICKED_SHOP_ID = item.getId();
                            // These static fields are set before startActivity, so they are
                            // already in place when the store screen starts.
                            App.SelectedSuperMarket = item;
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("Market_Name", item.getMarketName());
                            mFirebaseAnalytics.logEvent("Store_opened", bundle);
                            App.accept_coupons = item.isAccept_coupons();
                            this.startActivity(intent);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.cencel_closed_alert, (dialog, which) -> dialog.dismiss())
                        .setIcon(R.drawable.danger)
                        .show();
            } else if(item.isBusy()){
                // Busy vendors use a hard-coded title and message rather than string resources.
                new AlertDialog.Builder(this)
                        .setTitle("المتجر مشغول")
                        .setMessage(item.getMarketName() + " مشغول الأن .. سيتم استكمال الطلب و مضاعفة وقت التوصيل . ")
                        .setPositiveButton(R.string.continue_closed_alert, (dialog, which) -> {
                            Intent intent = new Intent(this, MarketDataActivity.class);

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("Market_Name", item.getMarketName());
                            mFirebaseAnalytics.logEvent("Store_opened", bundle);

                            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, item.getId());
                            App.CLICKED_SHOP = item.getMarketName();
                            App.CLICKED_SHOP_ID = item.getId();
                            App.SelectedSuperMarket = item;
                            App.accept_coupons = item.isAccept_coupons();
                            this.startActivity(intent);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.cencel_closed_alert, (dialog, which) -> dialog.dismiss())
                        .setIcon(R.drawable.danger)
                        .show();
            }
            else {

                Log.e("checkSearch", item.getMarketName());
                Intent intent = new Intent(this, MarketDataActivity.class);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putString("Market_Name", item.getMarketName());
                mFirebaseAnalytics.logEvent("Store_opened", bundle);
                intent.putExtra(DataExchangeParam.ARG_MARKET_ID, item.getId());
            App.CLICKED_SHOP = item.getMarketName();
            App.CLICKED_SHOP_ID = item.getId();
            App.SelectedSuperMarket = item;
            App.accept_coupons = item.isAccept_coupons();

                this.startActivity(intent);

            }
        }
    }


    private  void  setDialog(){
        // A full-screen dialog that closes on back, on a touch outside or on a tap on its image
        // container.
        Dialog dialog = new Dialog(this,R.style.Theme_Dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        View view1 = dialog.findViewById(R.id.container_image);
        view1.setOnClickListener(v ->{
            dialog.dismiss();
        });

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams windowParams = window.getAttributes();
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes first so that only the width, height and gravity
        // set below change.
        lp.copyFrom(windowParams);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        dialog.show();
    }
}
