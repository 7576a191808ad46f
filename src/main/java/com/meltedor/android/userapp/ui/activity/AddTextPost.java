/*
 * Collects a free-text order and sends the user either to checkout or to picking a delivery
 * address. A tap on the order button checks the text, stores it in static App fields and branches
 * on the Firebase sign-in state. A signed-in user with a complete default address goes to
 * CheckoutActivity. First, a confirmation dialog runs if the local Room cart still holds rows, and
 * confirming empties the cart. Without a complete address the user goes to MapVendors. Otherwise
 * FirebaseUI sign-in runs, and its result leads through getTokenAndAuthenticate, a fresh ID token
 * and ModelController's user-data request to onUserDataReady, which repeats the same routing.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.utils.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as a user-data observer only around the sign-in path, so onUserDataReady is
 * reached only after a token has been sent through authenticateUser.
 */
public class AddTextPost extends AppCompatActivity implements IUserDataObserver {

    Button add_order;
    Context context;
    /**
     * Overlay shown while the order is being routed; every path that stays on this screen hides it
     * again.
     */
    View general_loading;
    ImageView loading_super;
    /**
     * Glide options for the waiting GIF: center-crop, then 16-pixel rounded corners, caching the
     * transformed result on disk rather than the source.
     */
    RequestOptions options = new RequestOptions().centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Request code passed to startActivityForResult for FirebaseUI sign-in and matched in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;
    String isText = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textview_view);
        // Clears the shared order text on each creation, so text from an earlier visit is not
        // reused if the user leaves without submitting.
        App.order_text_global = "";
        ImageView backBtn = findViewById(R.id.back);
        if (backBtn != null)
            backBtn.setOnClickListener(v -> finish());
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);
        loading_super = findViewById(R.id.general_loading);
        // Loads the animated waiting image into the overlay once; it only becomes visible when
        // general_loading is shown.
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        EditText text = findViewById(R.id.text);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.via_text));
        add_order = findViewById(R.id.add_order);
        // The whole submit flow runs on the main thread, including the synchronous Room cart query
        // below.
        add_order.setOnClickListener(v -> {
            // Empty text only triggers a toast; nothing global is changed and the overlay stays
            // hidden.
            if (text.getText().toString().isEmpty())
                Toast.makeText(this, "قم بكتابة طلبك أولا", Toast.LENGTH_LONG).show();
            else {
                // The order text travels to later screens through the static App field, not as an
                // Intent extra.
                App.order_text_global = text.getText().toString();
                App.isQuickOrder = "true";
                general_loading.setVisibility(View.VISIBLE);
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                // Attaches before checking the user so that, when sign-in is still needed, the
                // observer is already in place for the data request that follows it.
                ModelController.getInstance().attachToUserDataObservers(this);
                if (firebaseUser != null) {
                    // A signed-in user is routed right here, so no user-data callback is wanted
                    // and the observer is removed again.
                    ModelController.getInstance().detachFromUserDataObservers(this);
                    // An address counts as complete here only when city, coordinates and street
                    // are all non-empty; the later sign-in paths check only city and coordinates.
                    if (App.defaultAddress != null &&
                            !App.defaultAddress.getCity().isEmpty() &&
                            !App.defaultAddress.getCoordinates().isEmpty() &&
                            !App.defaultAddress.getStreet().isEmpty()) {
                        ArrayList Custom_note = new ArrayList<>();
                        ArrayList items = new ArrayList<>();
                        // Room instance over the "CartDB" file. Main-thread queries are allowed
                        // because getAll runs synchronously here. Destructive migration means a
                        // schema version mismatch drops the cart tables instead of failing.
                        AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();
                        List arr = db.TransactionsDao().getAll();

                        // A non-empty cart means the text order would conflict with cart items, so
                        // the user must confirm clearing the cart before continuing.
                        if (arr.size() > 0) {
                            new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.quick_order_alert))
                                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {


                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Removes every cart transaction before checkout
                                            // starts; the dialog path closes the database itself
                                            // because this builder has no dismiss listener.
                                            db.TransactionsDao().deleteAll();
                                            db.close();
                                            items.clear();

                                            Intent intent3 = new Intent(AddTextPost.this, CheckoutActivity.class);
                                            intent3.putExtra("customer_note_x", "text");
                                            // Reads shipping from the extras of the Intent that
                                            // started this activity, so it must be launched with a
                                            // Bundle that has extras.
                                            intent3.putExtra("shipping", getIntent().getExtras().getString("shipping"));
                                            intent3.putExtra("customer_note", Custom_note);
                                            intent3.putExtra("text_Order", "true");
                                            intent3.putExtra("WhichActivity", "From_Text");
                                            App.isQuickOrder = "true";
                                            startActivity(intent3);
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            db.close();
                                            // Cancel keeps the cart and the database stays unused,
                                            // so the connection is closed and the overlay hidden
                                            // so the user can edit or retry.
                                            general_loading.setVisibility(View.GONE);
                                        }
                                    })
                                    .setIcon(R.drawable.danger)
                                    .show();
                        } else {
                            // Empty cart: close the database at once and go straight to checkout
                            // with the same extras as the confirmed dialog path.
                            db.close();
                            Intent intent3 = new Intent(this, CheckoutActivity.class);
                            intent3.putExtra("customer_note_x", "text");
                            intent3.putExtra("shipping", getIntent().getExtras().getString("shipping"));
                            intent3.putExtra("customer_note", Custom_note);
                            intent3.putExtra("text_Order", "true");
                            intent3.putExtra("WhichActivity", "From_Text");
                            App.isQuickOrder = "true";
                            startActivity(intent3);
                            finish();

                        }
                    } else {
                        // An incomplete or missing address leads to the vendor map in checkout
                        // mode. addressContext "cart" marks where the address is chosen from, and
                        // the screen stays open with the button usable.
                        Intent intent = new Intent(AddTextPost.this, MapVendors.class);
                        intent.putExtra("checkout", "from_check");
                        App.addressContext = "cart";
                        App.isQuickOrder = "true";
                        startActivity(intent);
                        general_loading.setVisibility(View.GONE);
                        ((Button) findViewById(R.id.add_order)).setEnabled(true);

                    }
                } else openAuthenticationDialog();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the FirebaseUI sign-in result is handled; other request codes fall through to the
        // superclass only.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(intent);
            // Disables the button while the token and user-data steps run, so a second tap cannot
            // start a parallel flow.
            if (resultCode == RESULT_OK) {
                ((Button) findViewById(R.id.add_order)).setEnabled(false);
                getTokenAndAuthenticate();
            } else {
                // Cancelled or failed sign-in only hides the overlay, leaving the user on the text
                // screen.
                general_loading.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Offers Google, Facebook and phone sign-in with Smart Lock turned off; the result comes back
     * to onActivityResult under RC_SIGN_IN.
     */
    private void openAuthenticationDialog() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.PhoneBuilder().build());
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.drawable.ic_super_be)
                        .setIsSmartLockEnabled(false)
                        .setTheme(R.style.LoginTheme)
                        .build(),
                RC_SIGN_IN);
    }

    private void getTokenAndAuthenticate() {
        // Without a connection the flow stops and the button is re-enabled, so the user can tap
        // again once online.
        if (!Network.isConnected(this)) {
            general_loading.setVisibility(View.GONE);
            ((Button) findViewById(R.id.add_order)).setEnabled(true);
            return;
        } else {
            // When the model has no user yet, this branch does nothing and control falls through
            // to the token request after these blocks.
            if (ModelController.getInstance().getModel().getUser() == null) {

            } else {
                // When the model already holds a user, routing happens here and the method returns
                // before any token is requested.
                if (App.defaultAddress != null && !App.defaultAddress.getCity().isEmpty() &&
                        !App.defaultAddress.getCoordinates().isEmpty()
                ) {
                    final ArrayList Custom_note = new ArrayList<>();
                    Intent intent2 = new Intent(this, CheckoutActivity.class);
                    List items = new ArrayList<>();
                    // Same cart check as the click handler, but shipping comes from
                    // App.CurrentShopShipping instead of the launch Intent.
                    AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();
                    List arr = db.TransactionsDao().getAll();

                    if (arr.size() > 0) {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.quick_order_alert))
                                .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        db.TransactionsDao().deleteAll();
                                        items.clear();

                                        intent2.putExtra("customer_note_x", "text");
                                        // Both checkout paths in this method take shipping from
                                        // the shared App field set elsewhere, not from this
                                        // activity's extras.
                                        intent2.putExtra("shipping", App.CurrentShopShipping);
                                        intent2.putExtra("customer_note", Custom_note);
                                        intent2.putExtra("WhichActivity", "From_Text");
                                        intent2.putExtra("text_Order", "true");
                                        App.isQuickOrder = "true";

                                        startActivity(intent2);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismissing with either button triggers the dismiss
                                        // listener below, which closes the database in both cases.
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(R.drawable.danger)
                                .setOnDismissListener(d -> db.close())
                                .show();
                    } else {
                        db.close();
                        intent2.putExtra("customer_note_x", "text");
                        intent2.putExtra("shipping", App.CurrentShopShipping);
                        intent2.putExtra("customer_note", Custom_note);
                        intent2.putExtra("WhichActivity", "From_Text");
                        intent2.putExtra("text_Order", "true");
                        App.isQuickOrder = "true";
                        startActivity(intent2);
                        finish();
                    }
                    // Returning here skips the token request, since the user data is already
                    // loaded.
                    return;
                } else {
                    Intent intent = new Intent(this, MapVendors.class);
                    intent.putExtra("checkout", "from_check");
                    App.addressContext = "cart";
                    general_loading.setVisibility(View.GONE);
                    App.isQuickOrder = "true";

                    startActivity(intent);
                    ((Button) findViewById(R.id.add_order)).setEnabled(true);
                    // The observer attached in the click handler is removed here because no data
                    // request will follow on this path.
                    ModelController.getInstance().detachFromUserDataObservers(this);
                    return;

                }
            }
        }

        // Guards against a signed-out state after sign-in, since getIdToken needs a current user.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        // Passing true forces a fresh token from the server instead of a cached one. If the
        // request fails, the loading overlay is hidden and the button is enabled again.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        // A token reaches authenticateUser only on success; on failure the screen
                        // is restored for another attempt.
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            authenticateUser(idToken);
                        } else {
                            general_loading.setVisibility(View.GONE);
                            ((Button) findViewById(R.id.add_order)).setEnabled(true);
                        }
                    }
                });
    }


    /**
     * Hands the token to ModelController; the reply is expected through onUserDataReady, which
     * this activity still observes from the click handler.
     */
    private void authenticateUser(String token) {
        ModelController.getInstance().requestUserData(token);
    }

    @Override
    public void onUserDataReady() {
        // Detaches first so that a later user-data update does not run this routing a second time.
        ModelController.getInstance().detachFromUserDataObservers(this);
        // Needs only city and coordinates; street is not checked on this path.
        if (App.defaultAddress != null && !App.defaultAddress.getCity().isEmpty() &&
                !App.defaultAddress.getCoordinates().isEmpty()
        ) {
            Intent intent = new Intent(this, CheckoutActivity.class);
            List items = new ArrayList<>();
            AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();
            List arr = db.TransactionsDao().getAll();

            // Shipping on both branches is read from the launch Intent's extras, as in the click
            // handler.
            if (arr.size() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.quick_order_alert))
                        .setPositiveButton(R.string.alert_to_add_to_cart_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The positive button builds its own database instance, clears the
                                // cart with it and closes it; the outer instance is closed by the
                                // dismiss listener.
                                AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().fallbackToDestructiveMigration().build();

                                db.TransactionsDao().deleteAll();
                                db.close();
                                items.clear();

                                intent.putExtra("shipping", getIntent().getExtras().getString("shipping"));
                                intent.putExtra("customer_note_x", "text");
                                ArrayList Custom_note = new ArrayList<>();

                                intent.putExtra("WhichActivity", "From_Text");
                                intent.putExtra("customer_note", Custom_note);

                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.danger)
                        .setOnDismissListener(d -> db.close())
                        .show();
            } else {
                // No cart rows, so the database is closed at once and checkout starts with the
                // text-order extras.
                db.close();
                intent.putExtra("shipping", getIntent().getExtras().getString("shipping"));
                intent.putExtra("customer_note_x", "text");
                ArrayList Custom_note = new ArrayList<>();

                intent.putExtra("WhichActivity", "From_Text");

                intent.putExtra("customer_note", Custom_note);

                startActivity(intent);
                finish();
            }
        } else {
            // Missing or incomplete address: open the vendor map in checkout mode and restore the
            // button and overlay, so the user can return and submit again.
            Intent intent = new Intent(this, MapVendors.class);
            intent.putExtra("checkout", "from_check");
            App.addressContext = "cart";
            App.isQuickOrder = "true";

            general_loading.setVisibility(View.GONE);
            startActivity(intent);
            ((Button) findViewById(R.id.add_order)).setEnabled(true);
        }
    }
}
