/*
 * Takes a top-up amount, pays it through the card screen and, once the payment comes back as paid,
 * asks the store server to add it to the wallet. The click handler parses and checks the amount
 * and launches the payment. onActivityResult picks up the result and makes the wallet call, and
 * failed or onChargeSuccess ends each outcome. chargeValue is the only state shared between the
 * click and the result, and it is kept in the saved state so it survives the activity being
 * recreated while the payment screen is open.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.paymentGateWay.PaymentScreen;
import com.meltedor.android.userapp.ui.listener.ChargeWalletListener;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wallet top-up for the signed-in user. The amount is paid by card in PaymentScreen; only a paid
 * result adds it to the wallet ("add_points"), and the new balance is then reported through
 * ChargeWalletListener, which returns to the wallet screen.
 */
public class ChargeWallet extends AppCompatActivity implements ChargeWalletListener {
    /**
     * Request code for the payment screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int RC_PAYMENT = 321;
    EditText amount;
    Button charge;
    TextView balance;
    View loading;
    /**
     * Set on each tap of the charge button and read again in onActivityResult as the amount to add
     * to the wallet.
     */
    double chargeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onActivityResult when the activity has been rebuilt, so the amount paid
        // for is known when the result arrives.
        if (savedInstanceState != null) chargeValue = savedInstanceState.getDouble("chargeValue");
        setContentView(R.layout.activity_charge_wallet);
        ((TextView) findViewById(R.id.title)).setText(R.string.charge_wallet_title);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        amount = findViewById(R.id.charge_amount);
        charge = findViewById(R.id.charge_button);
        balance = findViewById(R.id.charge_balance);
        loading = findViewById(R.id.charge_loading);
        UserData user = ModelController.getInstance().getModel().getUser();
        // An English locale keeps the decimal point as '.', so a balance of 12.5 shows as "12.50"
        // followed by the currency text.
        balance.setText(String.format(Locale.ENGLISH, "%.2f", user.getWallet()) + " " + getString(R.string.egp));
        charge.setOnClickListener(view -> {
            try {
                // Empty or non-numeric input throws and becomes 0, which the check below refuses,
                // and so does a negative entry such as "-5".
                chargeValue = Double.parseDouble(amount.getText().toString().trim());
            } catch (NumberFormatException e) {
                chargeValue = 0;
            }
            if (chargeValue <= 0) {
                amount.setError(getString(R.string.required));
                return;
            }
            // Stays disabled until failed() or the end of the activity, so a second tap cannot
            // launch a second payment while one is pending.
            charge.setEnabled(false);
            loading.setVisibility(View.VISIBLE);
            Intent pay = new Intent(this, PaymentScreen.class);
            // Sent as text, so an entry of 50 goes as "50.0".
            pay.putExtra("amount", String.valueOf(chargeValue));
            pay.putExtra("firstName", user.getFirstName());
            pay.putExtra("lastName", user.getLastName());
            pay.putExtra("email", user.getEmail());
            startActivityForResult(pay, RC_PAYMENT);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("chargeValue", chargeValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PAYMENT) return;
        // Any result other than RESULT_OK, including the user backing out, counts as a failed card
        // payment and nothing is added.
        if (resultCode != RESULT_OK) {
            failed(R.string.card_payment_failed);
            return;
        }
        int userId = ModelController.getInstance().getModel().getUser().getId();
        ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/")
                .AddWalletValue(userId, chargeValue, userId, "android_app")
                .enqueue(new Callback<WalletResponse>() {
                    @Override
                    public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                        // Retrofit gives a null body for an unsuccessful HTTP status, so that case
                        // is treated like a missing data block.
                        if (response.body() == null || response.body().getData() == null) {
                            failed(R.string.something_wrong);
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        // The server returns the new balance as text, and it is parsed here rather
                        // than added locally to the old balance.
                        onChargeSuccess(Double.parseDouble(response.body().getData().getWallet_points()));
                    }

                    @Override
                    public void onFailure(Call<WalletResponse> call, Throwable t) {
                        Log.e("ChargeWallet", "Failed to add the wallet value", t);
                        failed(R.string.something_wrong);
                    }
                });
    }

    /** Shows the message and lets the user try again. */
    private void failed(int message) {
        // Undoes what the click handler set up, so the same amount can be tried again.
        loading.setVisibility(View.GONE);
        charge.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onChargeSuccess(double newBalance) {
        // Updates the cached user, so screens that read the model see the new balance without
        // reloading.
        ModelController.getInstance().getModel().getUser().setWallet(newBalance);
        Toast.makeText(this, R.string.charge_wallet_done, Toast.LENGTH_LONG).show();
        // The wallet screen finished itself when it opened this one, so it is opened again.
        startActivity(new Intent(this, ActivityOfWallet.class));
        finish();
    }
}
