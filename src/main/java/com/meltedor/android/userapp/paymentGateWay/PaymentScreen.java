/*
 * Collects card details, drives a gateway payment through GatewayVM and reports the outcome to the
 * caller as an activity result. A Pay tap validates the four fields and builds an order from the
 * "amount" extra with a random id. It then builds the card payer data and passes both to
 * AhlyPaymentGateway.performPayment. Observers registered once in onCreate copy each gateway
 * response into two shared request bodies, authPayerBody and paymentBody. When request code 2021
 * returns OK, payer authentication runs, and its response triggers the final payment. The payment
 * response dialog then sets RESULT_OK or RESULT_CANCELED and closes the screen.
 */
package com.meltedor.android.userapp.paymentGateWay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.databinding.CardDataFormBinding;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.AuthPayerBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.BrowserDetails;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Customer;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Device;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.AuthenticationPayment;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.OrderPayment;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.PaymentBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.SourceOfFundsPayment;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.OrderBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.Session;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.SessionOrder;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.Expiry;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.PayerDataBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.PayerDataCard;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.Provided;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.SourceOfFunds;

import java.util.HashMap;
import java.util.UUID;

public class PaymentScreen extends AppCompatActivity {

    /**
     * Obtained through ViewModelProvider and scoped to this activity, so its responses and its
     * error value outlive a configuration change.
     */
    GatewayVM gatewayVM;

    /**
     * A snapshot of the form taken on each Pay tap; cardNumber has the display spaces removed.
     */
    String cardNumber = "", expiryMonth = "",expiryYear = "",securityCode = "";

    /**
     * Its order is set only in mastercardGateway. The observers check getOrder() for null so they
     * can ignore responses that arrive before a payment has started on this instance.
     */
    OrderBody orderBody = new OrderBody();

    String sessionId;

    /**
     * These two bodies are filled in piece by piece by the observers in paymentObservers. Each
     * response fills the part it carries, so the bodies are complete only after every earlier step
     * has posted.
     */
    AuthPayerBody authPayerBody = new AuthPayerBody();

    PaymentBody paymentBody = new PaymentBody();

    CardDataFormBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this,R.layout.card_data_form);

        // The same GatewayVM is returned after the activity is recreated, so its LiveData may
        // already hold values when the observers below attach.
        gatewayVM = new ViewModelProvider(this).get(GatewayVM.class);
        initViews();
        // Observed once for the screen; each Pay tap only starts a new payment.
        paymentObservers();
        handleError();


    }

    public void initViews(){

        creditCardTextWatcher();

        binding.back.setOnClickListener(view -> {
            finish();
        });

        // The button starts clickable in the primary colour. A Pay tap greys and disables it, so a
        // second payment cannot start while one is running. handleError, or a non-OK result for
        // request 2021, makes it clickable again.
        binding.proceedButton.setClickable(true);
        binding.proceedButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        binding.proceedButton.setOnClickListener(view -> {
            if (validation()) {
                binding.proceedButton.setClickable(false);
                binding.proceedButton.setBackgroundColor(getResources().getColor(R.color.gray));
                binding.progress.setVisibility(View.VISIBLE);
                // Strips the spaces added by the card-number formatter, so "1234 5678 9012 3456"
                // is sent as 16 plain digits.
                cardNumber = binding.cardNumber.getText().toString().replace(" ","");
                expiryMonth = binding.expiryMonth.getText().toString();
                expiryYear = binding.expiryYear.getText().toString();
                securityCode = binding.securityCode.getText().toString();

                mastercardGateway();
            }
            else{
                new AlertDialog.Builder(this)
                        .setTitle(R.string.missed_data)
                        .setMessage(R.string.data_required)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            }
        });
    }

    /**
     * Checks the fields from top to bottom and stops at the first empty one, so only that field
     * gets an error mark. Text made only of spaces is not empty and passes.
     */
    public boolean validation(){
            if (binding.cardNumber.getText().toString().isEmpty()) {
                binding.cardNumber.setError(getString(R.string.required));
                return false;
            }
            if (binding.expiryMonth.getText().toString().isEmpty()) {
                binding.expiryMonth.setError(getString(R.string.required));
                return false;
            }
            if (binding.expiryYear.getText().toString().isEmpty()) {
                binding.expiryYear.setError(getString(R.string.required));
                return false;
            }
            if (binding.securityCode.getText().toString().isEmpty()) {
                binding.securityCode.setError(getString(R.string.required));
                return false;
            }
        return true;
    }

    public void mastercardGateway(){




        // getStringExtra returns null when the extra is missing, and parseDouble throws on null or
        // non-numeric text. The round trip also normalises the amount: "150" becomes 150.0 and is
        // sent as "150.0".
        double total = Double.parseDouble(getIntent().getStringExtra("amount"));

        // A new random UUID is used on each tap, so every attempt is a separate order; the
        // currency is always EGP.
        SessionOrder order = new SessionOrder(Double.toString(total),"EGP", UUID.randomUUID().toString());

        orderBody.setOrder(order);


        // Stored in App so the order id can still be read after this screen finishes.
        App.bankTransactionOrderId = orderBody.getOrder().getId();

        PayerDataBody payerDataBody = new PayerDataBody();

        PayerDataCard card = new PayerDataCard();

        card.setExpiry(new Expiry(expiryMonth,expiryYear));
        card.setNumber(cardNumber);
        card.setSecurityCode(securityCode);
        card.setStoredOnFile("TO_BE_STORED");

        Provided provided = new Provided(card);

        payerDataBody.setSourceOfFunds(new SourceOfFunds(provided,"CARD"));

        // This is the last step of the method. The flow continues when the VM posts responses and
        // when onActivityResult receives request code 2021.
        AhlyPaymentGateway.performPayment(this
                ,orderBody
                ,payerDataBody);
    }

    public void paymentObservers(){

        // Set once when the observers register, so every payment from this screen uses the "PAY"
        // operation.
        paymentBody.setApiOperation("PAY");

        gatewayVM.createSessionResponseMutableLiveData.observe(this,createSessionResponse -> {
            // The same session id goes into the payment body, into the authenticate-payer body (a
            // different Session class with the same simple name) and into the sessionId field.
            paymentBody.setSession(new Session(createSessionResponse.getSession().id));

            authPayerBody.setSession(new com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Session(createSessionResponse.getSession().id));

            sessionId = createSessionResponse.getSession().id;

        });

        /*** init auth observer */

        gatewayVM.initAuthResponseMutableLiveData.observe(this,initAuthResponse -> {
            // This guard skips a stored response that is replayed to a newly created instance
            // before any Pay tap has set an order.
            if (orderBody.getOrder() == null) return;
            authPayerBody.setAPIOperation("AUTHENTICATE_PAYER");

            authPayerBody.setOrder(new com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Order(orderBody.getOrder().getAmount(),orderBody.getOrder().getCurrency()));
            paymentBody.setOrderPayment(new OrderPayment(orderBody.getOrder().getAmount(),orderBody.getOrder().getCurrency()));

            HashMap<String,String> hashMap = new HashMap<>();
            // Only the method URL from the 3-D Secure redirect of the init-auth response is
            // forwarded, under the key "redirectResponseUrl".
            hashMap.put("redirectResponseUrl",initAuthResponse.getAuthentication().getRedirect().getCustomized().getThe3Ds().getMethodURL());
            authPayerBody.setAuthentication(hashMap);

            // The customer fields come from intent extras; any extra that is missing arrives here
            // as null.
            authPayerBody.setCustomer(new Customer(getIntent().getStringExtra("firstName")
                    ,getIntent().getStringExtra("email")
                    ,getIntent().getStringExtra("lastName")));

            // The browser and device details are fixed literals, not values read from the device.
            BrowserDetails browserDetails = new BrowserDetails("true", "json","200","200","+200","20","512");
            browserDetails.setThe3DSecureChallengeWindowSize("FULL_SCREEN");

            authPayerBody.setDevice(new Device(browserDetails
                    , "Chrome"
                    , "192.0.1.1"));
        });

        gatewayVM.updatePayerDataMutableLiveData.observe(this,updatePayerData -> {
                // Only the funds type is copied from the payer-data response into the payment
                // body.
                paymentBody.setSourceOfFunds(new SourceOfFundsPayment(updatePayerData.getSourceOfFunds().getType()));
        });

        gatewayVM.authPaymentMutableLiveData.observe(this,stageFive->{
            if (orderBody.getOrder() == null) return;
            // The 3-D Secure results and the version from the payer-authentication response become
            // the authentication part of the payment body. The final payment is then sent at once,
            // keyed by this order's id.
            paymentBody.setAuthenticationPayment(new AuthenticationPayment(stageFive.getAuth().getThe3Ds(),stageFive.getAuth().getThe3Ds1(),stageFive.getAuth().getVersion()));
            Log.e("stageFive",stageFive.toString());

            // The try catches only exceptions thrown while the request is being started. A failed
            // network call arrives later through the shared error LiveData and is handled by
            // handleError.
            try {
                gatewayVM.finishPayment(orderBody.getOrder().getId(),paymentBody);
            }catch (Exception e){
                App.showAlert(this,getString(R.string.trans_failed), getString(R.string.something_wrong), getString(R.string.ok));
            }
        });



        gatewayVM.responsePaymentMutableLiveData.observe(this,paymentResponse -> {
            Log.e("paymentResponse",paymentResponse.getResponsePayment().getAcquirerMessage()+" -- "+paymentResponse.getResponsePayment().getGatewayCode());

            binding.progress.setVisibility(View.GONE);
            // The gateway code is the title and the acquirer message is the body. The dialog
            // cannot be cancelled, so pressing Ok is the only way this dialog sets a result and
            // finishes the screen.
            new AlertDialog.Builder(this)
                    .setTitle(paymentResponse.getResponsePayment().getGatewayCode())
                    .setMessage(paymentResponse.getResponsePayment().getAcquirerMessage())
                    .setCancelable(false)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        Intent intent = new Intent();

                        // Only a result of exactly "SUCCESS" gives RESULT_OK. Any other result
                        // returns RESULT_CANCELED with an empty intent.
                        if(paymentResponse.getResult().equals("SUCCESS")) {
                            intent.putExtra("result", Activity.RESULT_OK);
                            setResult(Activity.RESULT_OK , intent);
                            // Reads the transaction id from the latest payer-authentication
                            // response kept in the VM, which is the response that triggered this
                            // payment.
                            App.bankTransactionId = gatewayVM.authPaymentMutableLiveData.getValue().getAuth().getThe3Ds().getTransactionId();
                        }
                        else{
                            setResult(Activity.RESULT_CANCELED , intent);
                        }

                        finish();

                    })
                    .show();

        });
    }

       /*** final payment request (stage five) */
    public void finishPayment(){
        // Starts the last stage by authenticating the payer, passing the order id as the first
        // argument. If no Pay tap has set an order on this instance, the resulting
        // NullPointerException is caught and an alert is shown.
        binding.progress.setVisibility(View.VISIBLE);
        try {
            gatewayVM.authenticatePayer(orderBody.getOrder().getId(),authPayerBody);
        }catch (Exception e){
            App.showAlert(this,getString(R.string.trans_failed), getString(R.string.something_wrong), getString(R.string.ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 2021 is handled here; other codes go to the superclass. An OK result
        // continues the payment, and any other result hides the spinner and lets the user tap Pay
        // again.
        if(requestCode == 2021 ) {
            if (resultCode == Activity.RESULT_OK) {
                finishPayment();
            }
            else {
                binding.progress.setVisibility(View.GONE);
                binding.proceedButton.setClickable(true);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    public void creditCardTextWatcher(){

        binding.expiryMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After two characters, focus moves to the year field; for example, typing "0"
                // then "7" jumps on the "7". Deleting back to one character does not move focus
                // back.
                if(!editable.toString().isEmpty() && editable.length() == 2) {
                    binding.expiryYear.requestFocus();
                }
            }
        });

        binding.cardNumber.addTextChangedListener(new TextWatcher() {

            private static final int TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
            private static final int TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
            private static final int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
            private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
            private static final char DIVIDER = ' ';

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is rewritten only when it breaks the pattern. The replace call fires
                // afterTextChanged again, but the rebuilt text passes isInputCorrect, so the
                // second pass changes nothing and the recursion stops.
                if (!isInputCorrect(editable, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    editable.replace(0, editable.length(), buildCorrectString(getDigitArray(editable,TOTAL_DIGITS),DIVIDER_POSITION, DIVIDER));
                }
            }

                private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
                    // The length must be at most 19. Indexes 4, 9 and 14 must hold the divider and
                    // every other index a digit. For example, "1234 5" passes, while "12345" fails
                    // because index 4 holds '5'.
                    boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
                    for (int i = 0; i < s.length(); i++) { // check that every element is right
                        if (i > 0 && (i + 1) % dividerModulo == 0) {
                            isCorrect &= divider == s.charAt(i);
                        } else {
                            isCorrect &= Character.isDigit(s.charAt(i));
                        }
                    }
                    return isCorrect;
                }

                private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
                    final StringBuilder formatted = new StringBuilder();

                    for (int i = 0; i<digits.length; i++) {
                        // Unfilled slots in the array hold char 0 and are skipped. A divider
                        // follows indexes 3, 7 and 11 but never the last slot 15, so "12345"
                        // becomes "1234 5" and 16 digits give "1234 5678 9012 3456".
                        if (digits[i] != 0) {
                            formatted.append(digits[i]);
                            if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                                formatted.append(divider);
                            }
                        }
                    }

                    return formatted.toString();
                }

                // Copies digits in order and skips every other character, stopping at size digits.
                // Pasting 17 digits keeps only the first 16.
                private char[] getDigitArray(final Editable s, final int size) {
                    char[] digits = new char[size];
                    int index = 0;
                    for (int i = 0; i < s.length() && index < size; i++) {
                        char current = s.charAt(i);
                        if (Character.isDigit(current)) {
                            digits[index] = current;
                            index++;
                        }
                    }
                    return digits;
                }
        });
    }


    /**
     * A failure from any gateway call, at any stage, ends up here. It shows the message, hides the
     * spinner and restores the Pay button. The next tap starts over with a new order id.
     */
    public void handleError(){
        gatewayVM.errorMutableLiveData.observe(this,s -> {
            Log.e("checkError", " -- > "+s);
            App.showAlert(this,getString(R.string.trans_failed), s, getString(R.string.ok));
            binding.progress.setVisibility(View.GONE);
            binding.proceedButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            binding.proceedButton.setClickable(true);
        });
    }

}
