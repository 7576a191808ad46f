/*
 * Shows one product's details in a ProductDetailsFragment built from the product and market ID in
 * the launching intent. It also puts the number of rows in the Room database "CartDB" as a badge
 * on the toolbar cart icon, which opens CartActivity. The count is read once in onCreate, and the
 * menu callback draws it later. Back is ignored while App.isGettingVariations is true.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.fragment.ProductDetailsFragment;
import com.meltedor.android.userapp.ui.utils.BadgeDrawable;
import com.meltedor.android.userapp.utils.DataExchangeParam;

public class ProductDetailsActivity extends AppCompatActivity {

    private Product mProduct;
    private int mMarketId;
    private MenuItem cartItem;
    private int badgeCount;

    private static String PRODUCT_FRAGMENT_TAG = "productFragment";

    /**
     * A new fragment is built on every onCreate but added only on a first start; after recreation,
     * the fragment manager restores the earlier one under PRODUCT_FRAGMENT_TAG.
     */
    ProductDetailsFragment productFragment;

    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // allowMainThreadQueries lets the count run on the UI thread; the handle is closed
        // straight after.
        final AppDatabase db = Room
                .databaseBuilder(this,
                        AppDatabase.class, "CartDB").allowMainThreadQueries()
                .build();

        badgeCount = db.TransactionsDao().getAll().size();
        db.close();

        // cartItem is still null here because the menu has not been created, so nothing is drawn
        // now; onCreateOptionsMenu draws badgeCount later.
        updateBadgeValue(badgeCount);

       this.mProduct = (Product) getIntent().getSerializableExtra(DataExchangeParam.ARG_PRODUCT);
       this.mMarketId = getIntent().getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0);

         productFragment =ProductDetailsFragment.newInstance(this.mProduct, this.mMarketId);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, productFragment, PRODUCT_FRAGMENT_TAG)
                    .commit();
        }
    }


    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(DataExchangeParam.ARG_PRODUCT, this.mProduct);
        savedInstanceState.putInt(DataExchangeParam.ARG_MARKET_ID, this.mMarketId);



        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // onSupportNavigateUp routes the toolbar up arrow through this same check.
        if( !App.isGettingVariations ) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        cartItem = menu.findItem(R.id.action_add_to_cart);
        MenuItem searchItem = menu.findItem(R.id.search);

        // The cast requires the cart icon in toolbar_menu to be a LayerDrawable; any other
        // drawable throws ClassCastException.
        BadgeDrawable.setBadgeCount(
                this, (LayerDrawable) cartItem.getIcon(), Integer.toString(badgeCount));


        return true;
    }

    /**
     * Redraws the icon only once the menu exists; badgeCount itself is not changed.
     */
    public void updateBadgeValue(int newBadge) {
        if (cartItem != null) {
            BadgeDrawable.setBadgeCount(this, (LayerDrawable) cartItem.getIcon(), Integer.toString(newBadge));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_to_cart) {

            Intent i = new Intent(this, CartActivity.class);
            startActivity(i);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
