/*
 * Shows the signed-in user's favourite markets in a vertical list and opens a market's page when
 * one is tapped. onCreate sets up the loading GIF and the list adapter. If the model holds a user,
 * requestMarketListFavourite fetches the favourites through Retrofit, and onResume fetches them
 * again. The response is stored in the shared Model, its entries are flagged as favourite from
 * local preferences, and the list is handed to the adapter, which calls back onItemClick.
 * onItemClick either shows an on-hold dialog, asks before opening a closed market, or opens an
 * open market's page directly.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserDataResponse;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.ui.adapter.ChainAdapter;
import com.meltedor.android.userapp.ui.adapter.MarketChainAdapter;
import com.meltedor.android.userapp.ui.adapter.MarketsRecycleViewAdapter;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Favourite_View extends AppCompatActivity implements IMarketListListener {

    private MarketsRecycleViewAdapter marketsRecycleViewAdapter;
    private MarketChainAdapter marketChainAdapter;
    private ChainAdapter chainAdapter;
    private ModelController controller;
    Model model;
    /**
     * Glide options for the loading GIF: center-crop, then rounded corners of radius 16 pixels,
     * with the decoded resource cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Loading overlay. onCreate shows it, and it is hidden on any response, on a failure, or in
     * onCreate when there is no user.
     */
    View general_loading;

    /**
     * Registers this activity as the click listener on two adapters. The adapters are non-null
     * here because the window attaches only after onCreate has created them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            marketsRecycleViewAdapter.setOnItemClickListener(this);
            chainAdapter.setOnItemClickListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement IMarketListListener");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.favourite_title));
        model = Model.getInstance();
        ImageView imageView = findViewById(R.id.back);
        if (imageView != null) imageView.setOnClickListener(view -> finish());
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.VISIBLE);
        ImageView loading = findViewById(R.id.general_loading);
        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading);
        marketsRecycleViewAdapter = new MarketsRecycleViewAdapter(this);
        marketsRecycleViewAdapter.setGlideManager(Glide.with(this));
        marketChainAdapter = new MarketChainAdapter(this);
        chainAdapter = new ChainAdapter(this);
        marketChainAdapter.setGlideManager(Glide.with(this));
        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView;
        recyclerView = findViewById(R.id.rv_market_list);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only marketsRecycleViewAdapter is bound to the list, and it is the adapter that receives
        // the fetched markets.
        recyclerView.setAdapter(marketsRecycleViewAdapter);
        // Without a user there is nothing to fetch, so the fixed empty-list message is shown and
        // the loader is hidden right away.
        if (ModelController.getInstance().getModel().getUser() != null) {
            requestMarketListFavourite();
        } else {
            findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            ((TextView) (findViewById(R.id.empty_text))).setText("عليك اضافة متاجر للمفضلة اولا");
            general_loading.setVisibility(View.GONE);
        }

    }


    /**
     * Fetches the favourite markets for the user id held in the model and fills the list
     * asynchronously. It returns without a request when no user is set. It is called from onCreate
     * and from every onResume, so on first start both issue it.
     */
    public void requestMarketListFavourite() {
        StoreAPIInterface sapii;
        sapii = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://shop-api.example/wp-json/wc/v2/");
        UserData user = ModelController.getInstance().getModel().getUser();
        if (user == null) return;
        Log.e("gggface,", user.getId() + "vv");
        // The numeric id is sent as a string by appending an empty string.
        Call<UserDataResponse> call = sapii.getFav_Markets(user.getId() + "");

        // Retrofit on Android runs these callbacks on the main thread, which is why they can touch
        // views directly.
        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                UserDataResponse body = response.body();
                // A missing body and missing data both become a null list, which gets the same
                // empty-list message as a list of size zero.
                List<SuperMarket> mData = (body != null && body.getData() != null) ? body.getData().getFav_markets() : null;
                if (mData == null) {

                    ((TextView) (findViewById(R.id.empty_text))).setVisibility(View.VISIBLE);
                    ((TextView) (findViewById(R.id.empty_text))).setText("عليك اضافة متاجر للمفضلة اولا");
                } else {
                    if (mData.size() == 0) {
                        ((TextView) (findViewById(R.id.empty_text))).setVisibility(View.VISIBLE);
                        ((TextView) (findViewById(R.id.empty_text))).setText("عليك اضافة متاجر للمفضلة اولا");
                    }
                }
                // The model and the adapter receive the list even when it is null. The loader is
                // hidden in every response case.
                model.setMarketList(mData);
                general_loading.setVisibility(View.GONE);
                // A market is flagged favourite unless the private "meltedor" preferences hold
                // false under its id, because a missing key defaults to true. A stored false
                // leaves the flag as received. Example: for ids 7 and 9 with only "9" stored as
                // false, market 7 is set favourite and market 9 keeps its incoming flag.
                for (int i = 0; mData != null && i < mData.size(); i++) {
                    boolean isfav = getSharedPreferences("meltedor", Context.MODE_PRIVATE).getBoolean(mData.get(i).getId() + "", true);
                    if (isfav) (mData).get(i).setFavourite(true);
                }
                marketsRecycleViewAdapter.setMarketList(mData);

            }

            // On a network failure only the loader is hidden; the list and the empty message keep
            // their current state.
            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Log.e("ModelController", "Failed to get super Markets Data", t);
                general_loading.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Refetches each time the activity returns to the foreground, so favourites changed on another
     * screen are picked up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestMarketListFavourite();
    }

    /**
     * Shows a full-screen, title-less dialog with the dialog_image layout for markets on hold.
     * Tapping the image container, tapping outside or pressing back closes it.
     */
    private void setDialog() {
        final Dialog mDialog = new Dialog(Favourite_View.this, R.style.Theme_Dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        mDialog.setContentView(R.layout.dialog_image);
        final View container_image = mDialog.findViewById(R.id.container_image);
        container_image.setOnClickListener(view -> mDialog.dismiss());
        // The window's current attributes are copied and only width, height and gravity are
        // overridden, so the dialog fills the screen and is centred.
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(lp);

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        mDialog.show();

    }

    /**
     * Routes a tap. Markets on hold only get the dialog, closed markets need confirmation first,
     * and open markets go straight to MarketDataActivity. Both navigating paths put the market id
     * in the intent and set App's CLICKED_SHOP, CLICKED_SHOP_ID, accept_coupons and
     * SelectedSuperMarket before starting the activity.
     */
    @Override
    public void onItemClick(final SuperMarket market) {
        if (market.isOnHold()) {
            setDialog();
        } else {
            if (!market.isOpen()) {
                // The message joins the localized prefix, the market name, a localized description
                // and the market's opening time.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_closed_alert)
                        .setMessage(getString(R.string.title_closed_alert_now) + market.getMarketName() + getString(R.string.desc_closed_alert) + market.getOpeningTime())

                        .setPositiveButton(R.string.continue_closed_alert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent marketProductExplorerIntent = new Intent(getApplicationContext(),
                                        MarketDataActivity.class);
                                marketProductExplorerIntent.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
                                App.CLICKED_SHOP = market.getMarketName();
                                App.CLICKED_SHOP_ID = market.getId();
                                App.accept_coupons = market.isAccept_coupons();
                                App.SelectedSuperMarket = market;
                                startActivity(marketProductExplorerIntent);
                                // The alert is dismissed only after the new activity has been
                                // started.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cencel_closed_alert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.danger)
                        .show();
            } else {
                Intent marketProductExplorerIntent = new Intent(getApplicationContext(),
                        MarketDataActivity.class);
                marketProductExplorerIntent.putExtra(DataExchangeParam.ARG_MARKET_ID, market.getId());
                App.CLICKED_SHOP = market.getMarketName();
                App.CLICKED_SHOP_ID = market.getId();
                App.SelectedSuperMarket = market;

                App.accept_coupons = market.isAccept_coupons();
                startActivity(marketProductExplorerIntent);
            }
        }
    }

}
