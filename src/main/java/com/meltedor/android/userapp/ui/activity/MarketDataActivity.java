/*
 * Shows the product list of one market. onCreate takes the market ID from the saved state or from
 * the launching intent, then tries five model lookups for that ID in a fixed order. It stores the
 * first market found in the App globals, sets the title from it and adds a MarketDataFragment that
 * carries the ID. The product-list callbacks then use the same ID: addToCart asks the model to add
 * one unit, and showProductDetails opens ProductDetailsActivity. onSaveInstanceState keeps the ID,
 * so a recreated activity looks up the same market.
 */
package com.meltedor.android.userapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.fragment.MarketDataFragment;
import com.meltedor.android.userapp.ui.listener.IMarketListListener;
import com.meltedor.android.userapp.ui.listener.IProductListListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

public class MarketDataActivity extends AppCompatActivity implements IProductListListener , IMarketListListener{

    /**
     * Key under which the fragment arguments carry the market ID; the same ID is also put under
     * "market_id". The intent and the saved state use DataExchangeParam.ARG_MARKET_ID instead.
     */
    public static  String ARG_MARKET_ID = "MARKET_ID";
    private static String MARKET_FRAGMENT_TAG = "marketFragment";
    /**
     * Market being shown. It stays 0 until onCreate reads it and is replaced by onItemClick. It is
     * used for the model cart call, the details intent and the saved state.
     */
    private int mMarketID = 0;
    private UserCart cart;
    private int badgeCount;
    private MenuItem cartItem;

    private CoordinatorLayout coordinatorLayout;


    public int dynamicMarketID;




    /**
     * The normal back handling runs first. Only when App.isFcm is "yes" does it then open
     * AreaSelectorActivity, and CLEAR_TOP finishes any activities above an existing
     * AreaSelectorActivity instead of stacking a new copy.
     */
    public void onBackPressed() {

        super.onBackPressed();
        if (App.isFcm.equals("yes")) {

            Intent intent = new Intent(this, AreaSelectorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view);
        // Created before any branch, so addToCart can use it whichever market lookup succeeds.
        cart = new UserCart(this);
        // On recreation the ID comes from the bundle written by onSaveInstanceState. The fragment
        // manager has already restored the old fragment under MARKET_FRAGMENT_TAG. commitNow
        // removes it synchronously, so the add further down leaves a single MarketDataFragment in
        // the container.
        if(savedInstanceState != null) {
            this.mMarketID =  savedInstanceState.getInt(DataExchangeParam.ARG_MARKET_ID);
            App.SelectedSuperMarket.setID(this.mMarketID);
            Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(MARKET_FRAGMENT_TAG);
            if (restoredFragment != null)
                getSupportFragmentManager().beginTransaction().remove(restoredFragment).commitNow();


        }else {
            this.mMarketID = getIntent().getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0);
            App.SelectedSuperMarket.setID(this.mMarketID);
        }

        coordinatorLayout = findViewById(R.id.coordinator);

        // All five lookups run with the same ID. The chain below takes the first result whose
        // getId() is non-null, so the priority is market, chain store, search result, filter
        // result, dynamic market. Example: an ID absent from getMarket but present in both
        // getChainStore and getSearchMarket is shown as the chain store. If no lookup gives a
        // non-null ID, no fragment is added and the title is left unchanged.
        SuperMarket supermarket = ModelController.getInstance().getModel().getMarket(this.mMarketID);
        final SuperMarket supermarket_store = new SuperMarket();
        SuperMarket chainStore= ModelController.getInstance().getModel().getChainStore(mMarketID);

         SuperMarket superMarket2 = new SuperMarket();


        SuperMarket superMarket = ModelController.getInstance().getModel().getSingleDynamicMarket(mMarketID);

        SuperMarket checkVendor =  new SuperMarket();
        SuperMarket filterCheckVendor = ModelController.getInstance().getModel().getFilterVendor(mMarketID);

        new SuperMarket();
        SuperMarket searchCheckVendor = ModelController.getInstance().getModel().getSearchMarket(mMarketID);

        Log.e("market_id_market",String.valueOf(supermarket.getId()));
        Log.e("market_id_data",String.valueOf(mMarketID));
        Log.e("market_id_store",String.valueOf(chainStore.getId()));

        if (supermarket.getId() != null) {


            Log.e("vendorrr","market");
            // SelectedSuperMarket is read later by addToCart for the analytics name and the cart
            // settings.
            App.SelectedSuperMarket = supermarket;
            App.CurrentMarketLogo = supermarket.getMarketLogo();
            setTitle(supermarket.getMarketName());
            // Every branch builds the fragment the same way: the market object goes to
            // newInstance, and the ID goes into the arguments under both "market_id" and
            // ARG_MARKET_ID.
            MarketDataFragment marketDataFragment = MarketDataFragment.newInstance(supermarket);
            Bundle arguments = new Bundle();
            arguments.putInt("market_id", mMarketID);
            Log.e("marker_id_not_null", String.valueOf(mMarketID));
            arguments.putInt(ARG_MARKET_ID, mMarketID);
            marketDataFragment.setArguments(arguments);
            // commit schedules the add asynchronously; the tag is what the restore path above
            // searches for.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, marketDataFragment, MARKET_FRAGMENT_TAG)
                    .commit();

        }else if(chainStore.getId() != null){

            Log.e("vendorrr","store");
            App.SelectedSuperMarket = chainStore;
            App.CurrentMarketLogo =  chainStore.getMarketLogo();
            setTitle(chainStore.getMarketName() );
            Log.e("market_id_store_name",String.valueOf(chainStore.getMarketName()));
            MarketDataFragment marketDataFragment = MarketDataFragment.newInstance( chainStore);
            Log.e("msg123455",String.valueOf(marketDataFragment));
            Bundle arguments = new Bundle();
            arguments.putInt("market_id", mMarketID);
            arguments.putInt(ARG_MARKET_ID, mMarketID);
            marketDataFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, marketDataFragment, MARKET_FRAGMENT_TAG)
                    .commit();
        }else if(searchCheckVendor.getId() != null){
            Log.e("vendorrr","search");

            // The search, filter and dynamic branches also record the ID in App.CLICKED_SHOP_ID;
            // the market and chain-store branches leave it untouched.
            App.CLICKED_SHOP_ID=this.mMarketID;
            App.SelectedSuperMarket = searchCheckVendor;
            Log.e("market_id_checkId",searchCheckVendor.getMarketName());
            App.CurrentMarketLogo =  searchCheckVendor.getMarketLogo();
            setTitle(searchCheckVendor.getMarketName());
            MarketDataFragment marketDataFragment = MarketDataFragment.newInstance(searchCheckVendor);
            Bundle arguments = new Bundle();
            arguments.putInt("market_id", mMarketID);
            Log.e("marker_id_not_null",String.valueOf(mMarketID));
            arguments.putInt(ARG_MARKET_ID, mMarketID);
            marketDataFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, marketDataFragment, MARKET_FRAGMENT_TAG)
                    .commit();
        }else if(filterCheckVendor.getId() != null){
            Log.e("vendorrr","filter");

            App.CLICKED_SHOP_ID=this.mMarketID;
            App.SelectedSuperMarket = filterCheckVendor;
            Log.e("market_id_checkId",filterCheckVendor.getMarketName());
            App.CurrentMarketLogo =  filterCheckVendor.getMarketLogo();
            setTitle(filterCheckVendor.getMarketName());
            MarketDataFragment marketDataFragment = MarketDataFragment.newInstance(filterCheckVendor);
            Bundle arguments = new Bundle();
            arguments.putInt("market_id", mMarketID);
            Log.e("marker_id_not_null",String.valueOf(mMarketID));
            arguments.putInt(ARG_MARKET_ID, mMarketID);
            marketDataFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, marketDataFragment, MARKET_FRAGMENT_TAG)
                    .commit();
        }

       else if(superMarket.getId() != null){
            Log.e("vendorrr","dynamic");
            App.SelectedSuperMarket = superMarket;
            App.CLICKED_SHOP_ID=this.mMarketID;
            Log.e("market_id_checkId",superMarket.getMarketName());
            App.CurrentMarketLogo =  superMarket.getMarketLogo();
            setTitle(superMarket.getMarketName());
            MarketDataFragment marketDataFragment = MarketDataFragment.newInstance(superMarket);
            Bundle arguments = new Bundle();
            arguments.putInt("market_id", mMarketID);
            Log.e("marker_id_not_null",String.valueOf(mMarketID));
            arguments.putInt(ARG_MARKET_ID, mMarketID);
            marketDataFragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, marketDataFragment, MARKET_FRAGMENT_TAG)
                    .commit();

        }


    }



    /**
     * Saves the current ID, including one changed by onItemClick, under the key onCreate reads
     * when savedInstanceState is present.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(DataExchangeParam.ARG_MARKET_ID,mMarketID);
        Log.e("msg12345678",String.valueOf(mMarketID));

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

    }


    /**
     * Adds one unit of the product for the current market ID. On success, this persists
     * App.accept_coupons to the "meltedor" preferences. It also logs an analytics event with
     * the market name and copies the selected market's attributes into the cart.
     */
    @Override
    public void addToCart(Product product) {
        // The model call adds quantity 1 for the current market ID, with -1 as its last argument.
        // Its boolean result picks the success or the failure toast.
        if(ModelController.getInstance().getModel().addToCart(this.getApplicationContext(),product, 1,this.mMarketID, -1)) {

            // Mode 0 keeps the preferences private to the app; apply writes the flag in the
            // background without blocking.
            android.content.SharedPreferences settings = getSharedPreferences("meltedor", 0);
            android.content.SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("accept_coupons", App.accept_coupons);
            editor.apply();

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MarketDataActivity.this);
            String mName =  App.SelectedSuperMarket.getMarketName();
            Log.e("getMarketNameCheck",App.SelectedSuperMarket.getMarketName());

            Bundle params = new Bundle();

            params.putString("Add_to_Cart_from",mName);
            firebaseAnalytics.logEvent("Add_To_Cart",params);

            Toast.makeText(MarketDataActivity.this, getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();

            cart.setIsOpen(App.SelectedSuperMarket.isOpen());
            cart.SetAccept_couponsBool(App.SelectedSuperMarket.isAccept_coupons());
            cart.SetProvide_atmBool(App.SelectedSuperMarket.isProvide_atm());
            cart.SetProvide_online_paymentBool(App.SelectedSuperMarket.isProvide_online_payment());
            cart.setMarketName(App.SelectedSuperMarket.getMarketName());
            // The per-km price arrives as text, so it is parsed: "0" or "0.0" gives no km pricing
            // and "2.5" gives km pricing. Non-numeric text throws NumberFormatException out of
            // this method.
            if (Double.parseDouble( App.SelectedSuperMarket.getPrice_per_km()) != 0 )
                cart.setHasKmPrice(true);
            else
                cart.setHasKmPrice(false);
            cart.setDeliveryBy(App.SelectedSuperMarket.isVendor_delivery());
            cart.setMarketDeliveryFeesValue(App.SelectedSuperMarket.getMarketDeliveryFees());



        }

        else
            Toast.makeText(MarketDataActivity.this, getString(R.string.failed_add_to_cart), Toast.LENGTH_SHORT).show();

        // A Room handle on "CartDB" is built on every call, whether or not the add succeeded.
        // allowMainThreadQueries lets the query run on the UI thread, and the handle is closed
        // right after.
        final AppDatabase db = Room
                .databaseBuilder(this.getApplicationContext(),
                        AppDatabase.class, "CartDB").allowMainThreadQueries()
                .build();

        db.TransactionsDao().getAll().size();
        db.close();
    }

    @Override
    public void showProductDetails(Product product) {
        // The product goes as a serializable extra, matching getSerializableExtra in
        // ProductDetailsActivity, together with the current market ID.
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        Log.e("checkProoAc",product.getName());
        intent.putExtra(DataExchangeParam.ARG_PRODUCT, product);
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, this.mMarketID);
        Log.e("msg12345667",String.valueOf(mMarketID));
        startActivity(intent);
    }

    @Override
    public void onItemClick(SuperMarket superMarket) {
        // Only the stored ID changes; the title, the fragment and App.SelectedSuperMarket stay as
        // they are. Later adds, details and saved state use the new ID.
        this.mMarketID = superMarket.getId();
    }


}
