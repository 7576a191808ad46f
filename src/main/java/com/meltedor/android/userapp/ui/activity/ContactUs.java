/*
 * Collects a contact form, prefills it from the signed-in user held by ModelController, and posts
 * it with Retrofit. onCreate binds the fields and wires the send button to sendForm. sendForm
 * validates the form, locks the button, shows the loading view and enqueues the request. The
 * callback then either closes the screen with a confirmation toast or calls failed, which unlocks
 * the form for another try.
 */
package com.meltedor.android.userapp.ui.activity;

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
import com.meltedor.android.userapp.model.ResponseModelRequest;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Contact form of the drawer. It sends the form to the admin through "registervendordata" (name,
 * store, business, address, two phones, email and the message as note); name, first phone and
 * message are required. A signed-in user's name, phone and email are filled in.
 */
public class ContactUs extends AppCompatActivity {
    /**
     * Bound once in onCreate; sendForm and the callbacks read these views directly, so they must
     * not be used before setContentView has run.
     */
    EditText name, storeName, business, address, phone1, phone2, email, note;
    Button send;
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ((TextView) findViewById(R.id.title)).setText(R.string.contact_us_title);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        name = findViewById(R.id.contact_name);
        storeName = findViewById(R.id.contact_store_name);
        business = findViewById(R.id.contact_business);
        address = findViewById(R.id.contact_address);
        phone1 = findViewById(R.id.contact_phone1);
        phone2 = findViewById(R.id.contact_phone2);
        email = findViewById(R.id.contact_email);
        note = findViewById(R.id.contact_note);
        loading = findViewById(R.id.contact_loading);
        send = findViewById(R.id.contact_send);
        // With no signed-in user every field starts empty. The phone comes only from the billing
        // details, so a user without billing gets a name and email but no phone.
        UserData user = ModelController.getInstance().getModel().getUser();
        if (user != null) {
            name.setText(user.getFirstName() + " " + user.getLastName());
            email.setText(user.getEmail());
            if (user.getBilling() != null) phone1.setText(user.getBilling().getPhone());
        }
        send.setOnClickListener(view -> sendForm());
    }

    private void sendForm() {
        boolean valid = true;
        // Every required field is checked, not just the first empty one, so each empty field shows
        // its own error at once. Text is trimmed first, so a field holding only spaces counts as
        // empty.
        for (EditText required : new EditText[]{name, phone1, note}) {
            if (required.getText().toString().trim().isEmpty()) {
                required.setError(getString(R.string.required));
                valid = false;
            }
        }
        if (!valid) return;
        // Disabling the button prevents a second tap from sending the form twice while the request
        // is in flight; only failed turns it back on.
        send.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/")
                .SendRequestToAdmin(text(name), text(storeName), text(business), text(address), text(phone1),
                        text(phone2), text(email), text(note))
                .enqueue(new Callback<ResponseModelRequest>() {
                    @Override
                    public void onResponse(Call<ResponseModelRequest> call, Response<ResponseModelRequest> response) {
                        // A response without a parsed body, whatever its HTTP status, is treated
                        // as a failure, so the user is never told the form was sent unless a body
                        // arrived.
                        if (response.body() == null) {
                            failed();
                            return;
                        }
                        // On success the button stays disabled because the screen closes right
                        // after the toast.
                        loading.setVisibility(View.GONE);
                        Toast.makeText(ContactUs.this, R.string.contact_us_sent, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ResponseModelRequest> call, Throwable t) {
                        Log.e("ContactUs", "Failed to send the contact form", t);
                        failed();
                    }
                });
    }

    /** Shows the error and lets the user send again. */
    private void failed() {
        // This is shared by both the null-body case and network failure, and it undoes exactly
        // what sendForm set before enqueueing.
        loading.setVisibility(View.GONE);
        send.setEnabled(true);
        Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
    }

    /**
     * The same trimming is used for validation and sending, so what was checked is what gets sent.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
