/*
 * Shows the products of one category for one market by hosting a ProductsFragment, and serves as
 * that fragment's listener for adding to the cart and opening product details. The category and
 * market id come from the saved state when the activity is recreated, or from the launching intent
 * otherwise. onSaveInstanceState writes both back so the next onCreate can read them. The cart
 * badge count is the number of rows returned from the "CartDB" Room database; it is re-read after
 * each resume and after each add. Adding goes through the shared model, and when that returns
 * false a dialog offers addToCartReplace; both success paths copy the selected market's flags from
 * App.SelectedSuperMarket into a UserCart.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.room.Room;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Category;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.Handler.MainMenuHandler;
import com.meltedor.android.userapp.ui.fragment.ProductsFragment;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.ui.utils.BadgeDrawable;
import com.meltedor.android.userapp.utils.DataExchangeParam;

public class ProductsActivity extends AppCompatActivity implements IProductListListener {

    //keyword
    private static String PRODUCTS_FRAGMENT_TAG = "productsFragment";

    //attributes
    Category mCategory;
    /**
     * Market id passed to the fragment, the model and the details screen; it is 0 when the intent
     * carries none.
     */
    int mMarketId;

    //components
    private DrawerLayout mDrawerLayout;
    private MenuItem cartItem;

    /**
     * Number of cart rows from the last database read; updateBadgeValue shows it on the cart icon.
     */
    private int badgeCount;
    private MainMenuHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);


        // The database is built, queried on the UI thread (allowed by allowMainThreadQueries) and
        // closed within these lines; every badge refresh in this class repeats the same pattern.
        AppDatabase cartDB = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        int total_Cart = cartDB.TransactionsDao().getAll().size();
        cartDB.close();

        Log.e("herehere", getIntent().getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0) + "hh");
        // 0- Handle any method param data ..
        if (savedInstanceState != null) {
            mCategory = (Category) savedInstanceState.getSerializable(DataExchangeParam.ARG_CATEGORY);
            mMarketId = savedInstanceState.getInt(DataExchangeParam.ARG_MARKET_ID);

        } else {
            mCategory = (Category) getIntent().getSerializableExtra(DataExchangeParam.ARG_CATEGORY);
            mMarketId = getIntent().getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0);
        }

        // Without a category the title keeps its default and no fragment is attached.
        if (mCategory != null) {


            //1- Set title
            setTitle(mCategory.getCatName());

            //2- Attach new fragment
            ProductsFragment productsFragment;
            productsFragment = ProductsFragment.newInstance(mCategory, mMarketId);

            // After a configuration change the fragment manager restores the old fragment under
            // the same tag, and the instance built just above is not used.
            if (getSupportFragmentManager().findFragmentByTag(PRODUCTS_FRAGMENT_TAG) == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_view, productsFragment, PRODUCTS_FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppDatabase cartDB = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        // Recounts on every resume so the badge reflects changes made on other screens, such as
        // the cart.
        badgeCount = cartDB.TransactionsDao().getAll().size();
        cartDB.close();

        updateBadgeValue();
    }

    @Override
    public void addToCart(Product product) {
        Log.e("valueis", mMarketId + "be");
        UserCart cart = new UserCart(this);
        // Requests one unit of the product for the current market, with -1 as the last argument; a
        // false result leads to the replace dialog below.
        if (ModelController.getInstance().getModel().addToCart(getApplicationContext(), product, 1, mMarketId, -1)) {
            // Stores the current App.accept_coupons value in private preferences under
            // "accept_coupons".
            SharedPreferences.Editor editor = this.getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit();
            editor.putBoolean("accept_coupons", App.accept_coupons);
            editor.apply();


            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // App.SelectedSuperMarket must be set before this point; its name is logged and sent
            // as the "Add_to_Cart_from" parameter of the "Add_To_Cart" analytics event.
            Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());
            Bundle params = new Bundle();
            params.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());
            mFirebaseAnalytics.logEvent("Add_To_Cart", params);
            Toast.makeText(this, getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();

            // Copies the market's open state, coupon, ATM, online-payment and delivery settings,
            // its name and its fees into the UserCart.
            cart.setIsOpen(App.SelectedSuperMarket.isOpen());
            cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            // The per-km price is parsed from a string, and any non-zero value sets the flag:
            // "2.5" gives true, "0" or "0.0" gives false, and a non-numeric string throws
            // NumberFormatException.
            if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                cart.setHasKmPrice(true);
            } else {
                cart.setHasKmPrice(false);
            }
            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
        } else {
            // The dialog returns at once; the replace is only attempted if the user presses the
            // positive button.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.alert_to_add_to_cart))
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Same arguments as the first attempt, but through
                                    // addToCartReplace; on success the same preference, analytics
                                    // and UserCart steps follow.
                                    if (ModelController.getInstance().getModel().addToCartReplace(getApplicationContext(), product, 1, mMarketId, -1)) {
                                        SharedPreferences.Editor editor = getSharedPreferences("meltedor", MODE_PRIVATE).edit();
                                        editor.putBoolean("accept_coupons", App.accept_coupons);
                                        editor.apply();
                                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                        Log.e("getMarketNameCheck", App.SelectedSuperMarket.getMarketName());
                                        Bundle params = new Bundle();
                                        params.putString("Add_to_Cart_from", App.SelectedSuperMarket.getMarketName());
                                        mFirebaseAnalytics.logEvent("Add_To_Cart", params);
                                        Toast.makeText(ProductsActivity.this, getString(R.string.product_added_to_cart), Toast.LENGTH_LONG).show();

                                        cart.setIsOpen(App.SelectedSuperMarket.isOpen());
                                        cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
                                        cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
                                        cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
                                        cart.setMarketName(App.SelectedSuperMarket.getMarketName());
                                        if (Double.parseDouble(App.SelectedSuperMarket.getPrice_per_km()) != 0) {
                                            cart.setHasKmPrice(true);
                                        } else {
                                            cart.setHasKmPrice(false);
                                        }
                                        cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
                                        cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());
                                    } else {
                                        // Fixed error toast shown when the replace also returns
                                        // false.
                                        Toast.makeText(ProductsActivity.this, "حدث خطأ ما ... حاول مرة أخرى", Toast.LENGTH_LONG).show();
                                    }
                                }

                            })

                    .setNegativeButton(R.string.alert_to_add_to_cart_cancel, new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }

                            }).setIcon(R.drawable.danger).show();

        }
        // On the dialog path this runs as soon as the dialog is shown, before the user chooses a
        // button.
        AppDatabase cartDB = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        badgeCount = cartDB.TransactionsDao().getAll().size();
        cartDB.close();
        updateBadgeValue();
    }

    @Override
    public void showProductDetails(Product product) {

        // Passes the product and this screen's market id to the details screen.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);

        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, mMarketId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The cart menu item opens CartActivity, and the home button opens the drawer from the
            // start edge.
            case R.id.action_add_to_cart:
                startActivity(new Intent(this, CartActivity.class));
                return true;
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Serialize some data

        outState.putInt(DataExchangeParam.ARG_MARKET_ID, mMarketId);
        // These are the two keys that onCreate reads back when the bundle is non-null.
        outState.putSerializable(DataExchangeParam.ARG_CATEGORY, mCategory);

        // 3- Now we should always call superclass method
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing while cartItem is null; otherwise it writes the count as text onto the icon,
     * which must be a LayerDrawable or the cast throws.
     */
    private void updateBadgeValue() {
        if (cartItem != null)
            BadgeDrawable.setBadgeCount(this, (LayerDrawable) cartItem.getIcon(),
                    Integer.toString(badgeCount));
    }

}
