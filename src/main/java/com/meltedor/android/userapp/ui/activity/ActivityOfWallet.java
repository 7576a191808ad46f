/*
 * Shows the user's wallet. The cached balance from the model user appears at once and is then
 * refreshed through an RxJava request, which also writes the rounded value back to the model user.
 * Transactions come from a separate Retrofit callback request and fill a RecyclerView, or show an
 * empty-state text instead. The loading overlay is hidden when the transaction request finishes,
 * whether it succeeds or fails. Charging opens ChargeWallet and closes this screen, and
 * onChargeSuccess lets a caller push a new balance and reload the list.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.model.WalletTransModel;
import com.meltedor.android.userapp.ui.adapter.WalletAdapter;
import com.meltedor.android.userapp.ui.listener.ChargeWalletListener;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityOfWallet extends AppCompatActivity implements ChargeWalletListener {

    TextView title;
    /**
     * Holds the wallet-value subscription so that onDestroy can dispose it.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    WalletAdapter walletAdapter;
    RecyclerView wallet_recycler;
    TextView balance;
    LinearLayout chargeWallet;
    WalletTransModel walletTransModel;
    View general_loading;
    /**
     * Used only for the loading GIF: it is center-cropped with 16 px rounded corners and its
     * decoded resource is cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    ImageView loading_super;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_inside);

        title = findViewById(R.id.title);
        wallet_recycler = findViewById(R.id.wallet_recycler);
        chargeWallet = findViewById(R.id.chargeWallet);
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });

        title.setText(R.string.wallet);
        balance = findViewById(R.id.balance);
        // Assumes a signed-in user in the model, because a null getUser() would throw here. The
        // wallet value goes through String and Float and is formatted to two decimals with
        // Locale.ENGLISH, so 12.5 shows as "12.50" followed by the currency string.
        balance.setText((String.format(Locale.ENGLISH,"%.2f", Float.parseFloat(String.valueOf(ModelController.getInstance().getModel().getUser().getWallet()))) + " " + getString(R.string.egp)));
        Log.e("balance", balance.getText().toString());
        general_loading = findViewById(R.id.show_loading2);
        // The overlay stays visible until the transaction request completes.
        general_loading.setVisibility(View.VISIBLE);
        loading_super = findViewById(R.id.general_loading);
        Glide.with(this).asGif()
                .apply(options).load(R.drawable.waiting_red).into(loading_super);
        // Both requests run at the same time, and their results may arrive in either order.
        getWalletValue();
        getTransactions();

        chargeWallet.setOnClickListener(view -> {
            startActivity(new Intent(ActivityOfWallet.this, ChargeWallet.class));
            // Finishing here means that going back from ChargeWallet does not return to this
            // instance.
            finish();
        });

    }


    /**
     * Fetches the user's transactions and switches between the list and the empty-state text.
     */
    private void getTransactions() {
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);

        ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/").getWalletTrans(ModelController.getInstance().getModel().getUser().getId())
                .enqueue(new Callback<WalletTransModel>() {
                    @Override
                    public void onResponse(Call<WalletTransModel> call, Response<WalletTransModel> response) {
                        // Only a non-null body whose status equals 1 fills the list; any other
                        // status takes the empty-state branch.
                        if (response.body() != null && response.body().getStatus() == 1) {
                            Log.e("checkTrans", " s " + response.body().getData().size());
                            // The response data is passed straight to the adapter. The list lays
                            // out once both the adapter and the manager are set.
                            walletAdapter = new WalletAdapter(response.body().getData(), ActivityOfWallet.this);
                            wallet_recycler.setAdapter(walletAdapter);
                            wallet_recycler.setLayoutManager(manager);
                            findViewById(R.id.text).setVisibility(View.GONE);
                            general_loading.setVisibility(View.GONE);
                        } else {
                            // No transactions: show the empty-state text instead of the list
                            findViewById(R.id.text).setVisibility(View.VISIBLE);
                            wallet_recycler.setVisibility(View.GONE);
                            general_loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletTransModel> call, Throwable t) {
                        // A network failure is shown the same way as having no transactions.
                        findViewById(R.id.text).setVisibility(View.VISIBLE);
                        wallet_recycler.setVisibility(View.GONE);
                        general_loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Refreshes the balance from the server and syncs it into the model user.
     */
    public void getWalletValue() {

        // The request runs on the IO scheduler, and results come back on the main thread so the
        // views can be updated.
        Observable<WalletResponse> bundleObservable =
                ServiceGenerator.newService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/")
                        .GetWalletValue(ModelController.getInstance().getModel().getUser().getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        compositeDisposable.add(bundleObservable.subscribe(walletResponse -> {
            // wallet_points arrives as a string. For example, "7.456" is parsed to a double and
            // shown as "7.46".
            balance.setText((String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(walletResponse.getData().getWallet_points())) + " " + getString(R.string.egp)));
            // Checks for a null user, since the model user can be cleared before this response
            // arrives.
            if (ModelController.getInstance().getModel().getUser() != null) {
                // Rounds by formatting and parsing back: 7.456 becomes "7.46" and then 7.46 is
                // stored.
                ModelController.getInstance().getModel().getUser()
                        .setWallet(Double.parseDouble(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(walletResponse.getData().getWallet_points()))));
            }
        }, throwable -> Log.e("balance", "wallet value request failed", throwable)));

    }

    @Override
    public void onChargeSuccess(double newBalance) {
        // newBalance is converted to Float before formatting; for example, 100.0 shows as
        // "100.00". The list is then reloaded to include the new charge.
        balance.setText((String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(String.valueOf(newBalance))) + " " + getString(R.string.egp)));
        getTransactions();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops the pending subscription from touching views after the
        // activity is destroyed.
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
