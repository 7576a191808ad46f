/*
 * The screen keeps two parallel lists, file paths and content Uris, and shares them with the grid
 * adapter. replacePosition carries the target slot from pickImage to the later picker result in
 * onActivityResult. Submitting runs a chain of steps: sign-in result, then requestUserData, then a
 * fresh token, then ModelController, then onUserDataReady, then goToCheckout, then openCheckout.
 * The observer is detached at each exit of that chain.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.ui.adapter.OrderImageRecycler;
import com.meltedor.android.userapp.ui.listener.lisen_to_image_changed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Quick order by photos. The picked images are copied to local files and listed; tapping one picks
 * a replacement, its close icon removes it. Submitting routes like AddVoicePost: sign-in first,
 * then the address picker when there is no usable address, then checkout with the file paths as
 * "customer_note" and "image" as "customer_note_x", after confirming that the cart is emptied.
 */
public class AddImagePost extends AppCompatActivity implements IUserDataObserver, lisen_to_image_changed {
    /**
     * Both request codes share onActivityResult, which tells the two results apart by these
     * values.
     */
    private static final int RC_SIGN_IN = 123;
    private static final int RC_PICK = 124;
    /**
     * Local file paths sent to checkout. uris holds the matching content Uri at the same index,
     * and this activity changes both lists together.
     */
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<Uri> uris = new ArrayList<>();
    /**
     * The adapter gets the same list objects, so after a change notifyDataSetChanged is enough to
     * redraw.
     */
    OrderImageRecycler adapter;
    /**
     * Position of the image being replaced, or -1 when a new image is added.
     */
    int replacePosition = -1;
    Button addOrder;
    View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image_post);
        App.order_text_global = "";
        findViewById(R.id.back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title)).setText(R.string.image_post_title);
        loading = findViewById(R.id.image_post_loading);
        RecyclerView recycler = findViewById(R.id.image_post_recycler);
        // Two-column grid of picked images.
        recycler.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new OrderImageRecycler(paths, uris, this, this);
        recycler.setAdapter(adapter);
        // -1 means the next picked image is appended.
        findViewById(R.id.image_post_add).setOnClickListener(view -> pickImage(-1));
        addOrder = findViewById(R.id.add_order);
        addOrder.setOnClickListener(view -> {
            // With no image, a toast shows and neither sign-in nor checkout starts.
            if (paths.isEmpty()) {
                Toast.makeText(this, R.string.image_post_empty, Toast.LENGTH_LONG).show();
                return;
            }
            // The quick-order flag is set before any branch, so it holds on the direct, sign-in
            // and address paths alike.
            App.isQuickOrder = "true";
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // Both a Firebase user and loaded app user data are needed to skip straight to
            // checkout.
            if (firebaseUser != null && ModelController.getInstance().getModel().getUser() != null) {
                goToCheckout();
                return;
            }
            // The user data requested after sign-in arrives in onUserDataReady.
            ModelController.getInstance().attachToUserDataObservers(this);
            loading.setVisibility(View.VISIBLE);
            // A user who is signed in but has no loaded data skips the dialog and fetches a token
            // at once.
            if (firebaseUser == null) openAuthenticationDialog();
            else requestUserData();
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching here keeps a late onUserDataReady from reaching a destroyed activity.
        ModelController.getInstance().detachFromUserDataObservers(this);
        super.onDestroy();
    }

    private void pickImage(int position) {
        // The picker result carries no position, so the slot is remembered here.
        replacePosition = position;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, RC_PICK);
    }

    @Override
    public void OnChangeImage(int position) {
        pickImage(position);
    }

    @Override
    public void OnRemoveImage(int position) {
        // position is an int, so remove takes an index, not an object; the matching Uri is removed
        // at the same index.
        paths.remove(position);
        uris.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // On cancel or failure the observer is detached and the spinner hidden, so the user
            // can simply tap again.
            if (resultCode == RESULT_OK) requestUserData();
            else {
                ModelController.getInstance().detachFromUserDataObservers(this);
                loading.setVisibility(View.GONE);
            }
        } else if (requestCode == RC_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The checkout uploads files, so the picked content is copied next to the app's cache.
            File file = new File(getCacheDir(), "order_image_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes both streams. A null stream from the resolver ends in the
            // NullPointerException branch, which leaves the lists unchanged.
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, so the loop stops there.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException | NullPointerException e) {
                Log.e("AddImagePost", "Could not read the picked image", e);
                return;
            }
            // A stale or -1 slot appends instead. For example, replacePosition 1 with two paths
            // overwrites index 1, while -1, or 2 after an image was removed, adds a third entry.
            if (replacePosition >= 0 && replacePosition < paths.size()) {
                paths.set(replacePosition, file.getAbsolutePath());
                uris.set(replacePosition, uri);
            } else {
                paths.add(file.getAbsolutePath());
                uris.add(uri);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void openAuthenticationDialog() {
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(Arrays.asList(
                                new AuthUI.IdpConfig.GoogleBuilder().build(),
                                new AuthUI.IdpConfig.FacebookBuilder().build(),
                                new AuthUI.IdpConfig.PhoneBuilder().build()))
                        .setLogo(R.drawable.ic_super_be)
                        .setIsSmartLockEnabled(false)
                        .setTheme(R.style.LoginTheme)
                        .build(),
                RC_SIGN_IN);
    }

    private void requestUserData() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) return;
        // getIdToken(true) forces a fresh token. ModelController answers through onUserDataReady,
        // not through this listener.
        firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) ModelController.getInstance().requestUserData(task.getResult().getToken());
            else {
                ModelController.getInstance().detachFromUserDataObservers(this);
                loading.setVisibility(View.GONE);
                // The toast shows only when the task carries an exception.
                if (task.getException() != null) Toast.makeText(this, task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onUserDataReady() {
        // Detaching first means one sign-in leads to only one checkout.
        ModelController.getInstance().detachFromUserDataObservers(this);
        loading.setVisibility(View.GONE);
        goToCheckout();
    }

    /**
     * Without a default address with city and coordinates the user picks one first and taps again.
     */
    private void goToCheckout() {
        // The checks run left to right, so a null address never reaches getCity. An address with a
        // city but empty coordinates still goes to the map.
        if (App.defaultAddress == null || App.defaultAddress.getCity().isEmpty() || App.defaultAddress.getCoordinates().isEmpty()) {
            Intent intent = new Intent(this, MapVendors.class);
            intent.putExtra("checkout", "from_check");
            App.addressContext = "cart";
            App.isQuickOrder = "true";
            startActivity(intent);
            return;
        }
        // Main-thread queries are allowed because the row count is read synchronously below. On a
        // schema version change, fallbackToDestructiveMigration drops the cart.
        AppDatabase db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "CartDB")
                .allowMainThreadQueries().fallbackToDestructiveMigration().build();
        if (db.TransactionsDao().getAll().size() > 0) {
            // The database is closed in the dismiss listener, which runs for either button. Cancel
            // leaves both the cart and this screen as they are.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.quick_order_alert))
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, (dialog, which) -> {
                        dialog.dismiss();
                        // Every cart row is deleted before checkout opens, so only the photo order
                        // goes through.
                        db.TransactionsDao().deleteAll();
                        openCheckout();
                    })
                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, (dialog, which) -> dialog.dismiss())
                    .setIcon(R.drawable.danger)
                    .setOnDismissListener(dialog -> db.close())
                    .show();
        } else {
            // No dialog is shown, so the database is closed right away.
            db.close();
            openCheckout();
        }
    }

    private void openCheckout() {
        Intent intent = new Intent(this, CheckoutActivity.class);
        // The screen's own "shipping" extra wins; App.CurrentShopShipping is used only when the
        // extra is absent.
        String shipping = getIntent().getStringExtra("shipping");
        intent.putExtra("shipping", shipping != null ? shipping : App.CurrentShopShipping);
        intent.putExtra("customer_note_x", "image");
        // An ArrayList<String> matches the Serializable overload of putExtra, so the receiver
        // reads it as a Serializable extra.
        intent.putExtra("customer_note", paths);
        intent.putExtra("WhichActivity", "From_Image");
        App.isQuickOrder = "true";
        startActivity(intent);
        // Finishing here means back from checkout does not return to this screen.
        finish();
    }
}
