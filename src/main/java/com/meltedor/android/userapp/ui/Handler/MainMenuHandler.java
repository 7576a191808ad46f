/*
 * Handles selections in a navigation drawer. Logout signs the user out through AuthUI. Only when
 * that sign-out task succeeds does it clear the cached user and WooCommerce token in the shared
 * model and relaunch the current activity with its own intent. Profile and cart items start their
 * screens directly. The context is cast to AppCompatActivity in several branches, so it must be
 * one.
 */
package com.meltedor.android.userapp.ui.Handler;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;

public class MainMenuHandler implements NavigationView.OnNavigationItemSelectedListener {

    Context context;
    /**
     * When true, the hosting activity is finished after every selection, handled or not. For
     * logout, this happens before the asynchronous sign-out callback runs.
     */
    boolean finishActivity;

    public MainMenuHandler( Context context, boolean finishActivity) {

        this.context = context;

        this.finishActivity = finishActivity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returned to NavigationView: true marks the item as handled. It stays true for the three
        // known ids and becomes false for any other id.
        boolean continueCheckForAdditionalClasses = true;
        if (item.getItemId() == R.id.nav_logout) {

            // signOut runs asynchronously, so the model is only changed later, inside the
            // completion listener.
            AuthUI.getInstance().signOut((AppCompatActivity) context).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){
                        // Both the user and the token are cleared, so nothing in the model still
                        // looks signed in.
                        ModelController.getInstance().getModel().setUser(null);
                        ModelController.getInstance().getModel().setWooCommerceUserToken(null);
                        // Restart the current activity so it reflects the signed-out state
                        ((AppCompatActivity) context).finish();
                        // Reusing getIntent() relaunches the same screen with its original extras.
                        context.startActivity(((AppCompatActivity) context).getIntent());
                    } else {
                        // On failure the model is left untouched and the user only sees a toast.
                        Toast.makeText(context, context.getString(R.string.logout_failed), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } else if (item.getItemId() == R.id.nav_profile) {
            Intent profileIntent = new Intent(context, ProfileFragment.class);
            context.startActivity(profileIntent);
        } else if (item.getItemId() == R.id.action_add_to_cart) {
            Intent profileIntent = new Intent(context, CartActivity.class);
            context.startActivity(profileIntent);
        } else {
            continueCheckForAdditionalClasses = false;
        }
        if (finishActivity){
            ((AppCompatActivity) context).finish();
        }

        return continueCheckForAdditionalClasses;
    }

}
