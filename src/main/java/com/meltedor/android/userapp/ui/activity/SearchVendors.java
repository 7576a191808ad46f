/*
 * Lets the user search vendors by text and open one of the results. A search shows the loading
 * overlay and calls ModelController.searchVendors. Results arrive asynchronously through
 * onSearchVendorListReady, because the activity registers as an observer in onAttachedToWindow and
 * detaches in onDetachedFromWindow. onItemClick checks the tapped market's on-hold, open and busy
 * flags to decide between an image dialog, a warning dialog, or opening MarketDataActivity
 * directly. Each path that opens a market first stores it in App's static fields, which later
 * screens such as ProductsActivity read.
 */
package com.meltedor.android.userapp.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.adapter.MarketsRecycleViewAdapter;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.ui.listener.SearchVendorListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.util.List;

public class SearchVendors extends AppCompatActivity implements IMarketListListener, SearchVendorListener {
    //components
    View general_loading;
    ImageView loading_super;
    private MarketsRecycleViewAdapter marketsRecycleViewAdapter;
    RecyclerView searchMarket_Recycler;
    /**
     * Glide options for the loading GIF: center crop with 16-pixel rounded corners, and the
     * decoded resource cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        searchMarket_Recycler = findViewById(R.id.rv_market_list);

        // loading effect setup ..
        marketsRecycleViewAdapter = new MarketsRecycleViewAdapter(this);


        searchFunction();

    }

    /**
     * Called once from onCreate to wire the hint, the loading animation, the keyboard, both search
     * triggers and the back button.
     */
    public void searchFunction() {
        TextInputLayout text_cont = findViewById(R.id.search_cont);
        text_cont.setHint(this.getResources().getString(R.string.search_vendor));
        text_cont.setHintTextColor(ColorStateList.valueOf(this.getResources().getColor(R.color.black)));


        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);

        loading_super = findViewById(R.id.general_loading);
        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);

        marketsRecycleViewAdapter.setGlideManager(Glide.with(this));
        // end loading effect ..
        TextInputEditText searchView = findViewById(R.id.searchView);
        // Focuses the field and forces the soft keyboard open so the user can type straight away.
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Filter data when the keyboard button is pressed
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is handled. Empty text is ignored but still
            // consumed (true is returned), and any other action returns false so the default
            // handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (!searchView.getText().toString().isEmpty()) {
                    // remove the no result here
                    findViewById(R.id.empty_container).setVisibility(View.GONE);
                    general_loading.setVisibility(View.VISIBLE);
                    Log.e("checkssss", searchView.getText().toString());
                    ModelController.getInstance().searchVendors(searchView.getText().toString());
                }
                return true;
            }
            return false;
        });

        // Unlike the keyboard path, the button searches even with empty text and always shows the
        // loading overlay; the empty-result view is only hidden when there is text.
        findViewById(R.id.search_button).setOnClickListener(v -> {

            if (!searchView.getText().toString().isEmpty()) {
                // remove the no result here
                findViewById(R.id.empty_container).setVisibility(View.GONE);
            }
            general_loading.setVisibility(View.VISIBLE);
            ModelController.getInstance().searchVendors(searchView.getText().toString());
        });
        ImageView back = findViewById(R.id.back);
        // The layout may lack a back view; when it is present, the keyboard is hidden before the
        // activity finishes.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((TextInputEditText) findViewById(R.id.searchView)).getWindowToken(), 0);
                    finish();
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so results are only delivered while this
        // activity's window is attached.
        ModelController.getInstance().attachToSearchVendorsObservers(this);

        // Any ClassCastException from setting the listener is rethrown with a fixed message.
        try {
            marketsRecycleViewAdapter.setOnItemClickListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement IMarketListListener");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes this activity with detachFromMarketListObservers, the detach call used here for
        // the search registration.
        ModelController.getInstance().detachFromMarketListObservers(this);
    }

    @Override
    public void onItemClick(SuperMarket marketSelected) {
        // Checks run in order: on hold shows only the image dialog, closed shows a continue/cancel
        // alert, open but busy shows a warning, and otherwise the market opens at once.
        if (marketSelected.isOnHold()) {
            setDialog();

        } else {
            if (!marketSelected.isOpen()) {

                // The message joins fixed strings, the market name and its delivery start time,
                // which is appended with no space before it.
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(R.string.title_closed_alert)
                        .setMessage(getString(R.string.title_closed_alert_now) + " " +
                                marketSelected.getMarketName() + " " + getString(R.string.desc_closed_alert) + marketSelected.getDeliveryStartTime())

                        .setPositiveButton(R.string.continue_closed_alert, (dialog, which) -> {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((TextInputEditText) findViewById(R.id.searchView)).getWindowToken(), 0);
                            Intent intent;
                            intent = new Intent(this, MarketDataActivity.class);
                            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketSelected.getId());
                            App.CLICKED_SHOP = marketSelected.getMarketName();
                            App.CLICKED_SHOP_ID = marketSelected.getId();
                            // App.SelectedSuperMarket and App.accept_coupons set here are what
                            // ProductsActivity.addToCart reads later.
                            App.SelectedSuperMarket = marketSelected;
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            Bundle params = new Bundle();
                            params.putString("Market_Name", marketSelected.getMarketName());
                            mFirebaseAnalytics.logEvent("Store_opened", params);
                            App.accept_coupons = marketSelected.isAccept_coupons();
                            startActivity(intent);

                            dialog.dismiss();

                        }).setNegativeButton(R.string.cencel_closed_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            }).setIcon(R.drawable.danger).show();


            } else {
                if (marketSelected.isBusy()) {
                    // Busy alert with fixed title and message text; continuing performs the same
                    // navigation steps as for a closed market.
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle("المتجر مشغول")
                            .setMessage(marketSelected.getMarketName() + " " + "مشغول الأن .. سيتم استكمال الطلب و مضاعفة وقت التوصيل . ")

                            .setPositiveButton(R.string.continue_closed_alert, (dialog, which) -> {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((TextInputEditText) findViewById(R.id.searchView)).getWindowToken(), 0);
                                Intent intent;
                                intent = new Intent(this, MarketDataActivity.class);
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                Bundle params = new Bundle();
                                params.putString("Market_Name", marketSelected.getMarketName());
                                mFirebaseAnalytics.logEvent("Store_opened", params);
                                intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketSelected.getId());
                                App.CLICKED_SHOP = marketSelected.getMarketName();
                                App.CLICKED_SHOP_ID = marketSelected.getId();
                                App.SelectedSuperMarket = marketSelected;
                                App.accept_coupons = marketSelected.isAccept_coupons();
                                startActivity(intent);
                                dialog.dismiss();

                            }).setNegativeButton(R.string.cencel_closed_alert, (dialog, which) -> dialog.dismiss()).setIcon(R.drawable.danger).show();

                } else {
                    // An open, non-busy market is opened with no dialog, after the same keyboard,
                    // analytics and App field steps.
                    Log.e("checkSearch", marketSelected.getMarketName());
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((TextInputEditText) findViewById(R.id.searchView)).getWindowToken(), 0);
                    Intent intent;
                    intent = new Intent(this, MarketDataActivity.class);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    Bundle params = new Bundle();
                    params.putString("Market_Name", marketSelected.getMarketName());
                    mFirebaseAnalytics.logEvent("Store_opened", params);
                    intent.putExtra(DataExchangeParam.ARG_MARKET_ID, marketSelected.getId());
                    App.CLICKED_SHOP = marketSelected.getMarketName();
                    App.CLICKED_SHOP_ID = marketSelected.getId();
                    App.SelectedSuperMarket = marketSelected;
                    App.accept_coupons = marketSelected.isAccept_coupons();
                    startActivity(intent);
                }


            }
        }
    }

    /**
     * Builds a full-screen, untitled dialog from dialog_image; tapping the image container,
     * tapping outside or pressing back closes it.
     */
    private void setDialog() {
        Dialog dia;
        dia = new Dialog(this, R.style.Theme_Dialog);
        dia.setCancelable(true);
        dia.setCanceledOnTouchOutside(true);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.setContentView(R.layout.dialog_image);
        dia.findViewById(R.id.container_image).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                dia.dismiss();

            }

        });

        Window window = dia.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Copies the window's current attributes and overrides only the width, height and gravity,
        // so the dialog fills the screen and is centered.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(wlp);

        int width = WindowManager.LayoutParams.MATCH_PARENT;


        layoutParams.width = width;


        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dia.show();
    }

    /**
     * Result callback for a search; it first hides the loading overlay whatever the result.
     */
    @Override
    public void onSearchVendorListReady(List<SuperMarket> superCategoryList) {
        general_loading.setVisibility(View.GONE);

        Log.e("checkMarketList", "" + (superCategoryList != null ? superCategoryList.size() : 0));
        if (superCategoryList != null) {
            // The list, layout manager and adapter are set again on every result, replacing the
            // earlier results.
            marketsRecycleViewAdapter.setMarketList(superCategoryList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            searchMarket_Recycler.setLayoutManager(layoutManager);
            searchMarket_Recycler.setAdapter(marketsRecycleViewAdapter);
            findViewById(R.id.empty_container).setVisibility(View.GONE);
            // A non-null but empty list still shows the empty-result view, as a null list does in
            // the else branch.
            if (superCategoryList.size() == 0) {

                findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
            }

        } else
            findViewById(R.id.empty_container).setVisibility(View.VISIBLE);

    }
}
