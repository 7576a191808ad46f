/*
 * Splash activity that plays an animated logo, checks connectivity and then decides where the app
 * opens. It registers itself on the shared ModelController for user-data and area-list callbacks.
 * After creation, a signed-in Firebase user has their ID token sent to request user data;
 * otherwise the stored location is checked directly. User data leads to parsing saved addresses
 * and checking the stored location, which requests supported areas or sends the user to
 * ChooseLocation. When areas arrive, launch extras from a notification pick the next screen
 * (market, category, message dialog), with AreaSelectorActivity as the default, while the system
 * bars are hidden on a short timer.
 */
package com.meltedor.android.userapp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.listener.IAreaListObserver;
import com.meltedor.android.userapp.model.listener.ISingleMarketObserver;
import com.meltedor.android.userapp.model.listener.IUserDataObserver;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChooseLocation;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.utils.Network;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppScreen extends AppCompatActivity implements IUserDataObserver, IAreaListObserver, ISingleMarketObserver {

    /**
     * Assigned in AppInitialization; the rest of the class calls ModelController.getInstance()
     * directly instead.
     */
    ModelController controller;
    ImageView enterance;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Created during construction on the main thread, so both hide steps run on the UI thread; all
     * hide scheduling goes through this one handler.
     */
    private final Handler mHideHandler = new Handler();
    private View mContentView;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public static SharedPreferences prefs;
    /**
     * Filled from notification extras; onAreaListReady only routes while both are still empty, so
     * once a notification target is taken, later area-list callbacks do nothing.
     */
    String value = "", category = "";
    boolean value_is = false;
    /**
     * Restarts the auto-hide timer on each touch and returns false so the touch still reaches the
     * view.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };
    private static final boolean AUTO_HIDE = true;

    /**
     * Cleared when the activity leaves for ChooseLocation, so an area-list result that arrives
     * afterwards cannot start a second screen.
     */
    boolean isViewShown = true;

    /**
     * Set when the notification dialog is shown; routing then waits until it is dismissed.
     */
    boolean notificationShown = false;


    /**
     * Removing the pending runnable first makes repeated calls reset the timer instead of
     * stacking: a call with 3000 at t=0 and another at t=1000 hides once, at t=4000.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Hides in two stages: the action bar immediately, the status and navigation bars
     * UI_ANIMATION_DELAY (300 ms) later through mHidePart2Runnable.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        // Must follow setContentView because it looks up views in the inflated layout.
        AppInitialization();
    }


    /**
     * Reads the location saved under "UserLocation". Stored coordinates take priority over names,
     * and the language sent is "ar" for any device language other than "en" (a French device also
     * gets "ar"). Without both city names the user is sent to ChooseLocation and this activity
     * finishes.
     */
    public void checkSharedAreas() {

        String cityAr = getSharedPreferences("UserLocation", 0).getString("cityAr", "");
        String cityEn = getSharedPreferences("UserLocation", 0).getString("cityEn", "");
        String distAr = getSharedPreferences("UserLocation", 0).getString("distAr", "");
        String distEn = getSharedPreferences("UserLocation", 0).getString("distEn", "");
        String latitude = getSharedPreferences("UserLocation", 0).getString("latitude", "");
        String longitude = getSharedPreferences("UserLocation", 0).getString("longitude", "");

        if (!cityAr.isEmpty() && !cityEn.isEmpty()){
            // With coordinates present, city and district are passed as null, so only the
            // coordinates identify the area.
            if (!latitude.isEmpty() && !longitude.isEmpty()) {
                if (!Locale.getDefault().getLanguage().equals("en")){
                    ModelController.getInstance().requestSupportedAreas("EG", null, null, latitude, longitude,"ar");
                }else {
                    ModelController.getInstance().requestSupportedAreas("EG", null, null, latitude, longitude,"en");
                }

            }else {
                // The name-based request always sends the English city and district names,
                // whichever language is requested.
                if (!Locale.getDefault().getLanguage().equals("en")) {
                    ModelController.getInstance().requestSupportedAreas("EG", cityEn, distEn, null, null,"ar");
                }else {
                    ModelController.getInstance().requestSupportedAreas("EG", cityEn, distEn, null, null,"en");
                }
            }
        }else {
            Log.e("checkLogin" , "goChoose");
            Intent intent = new Intent(getApplicationContext(), ChooseLocation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Clearing isViewShown here stops onAreaListReady from routing again after this
            // activity has finished.
            this.value_is = true;
            isViewShown = false;
            finish();
        }



    }

    public void AppInitialization(){


        // Shows the no-connection overlay; Retry hides it and recreates the activity, which
        // re-runs onCreate and the check. Initialization below continues either way.
        if (!isNetworkAvailable(this)){
            final View view = findViewById(R.id.no_connection) ;
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.retry).setOnClickListener(v2 -> {
                view.setVisibility(View.GONE);
                recreate();

            });
        }

        // Room builds the "CartDB" database, allowing queries on the main thread and dropping all
        // tables when the schema version does not match a known migration.
        AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB")
                .allowMainThreadQueries().fallbackToDestructiveMigration()
                .build();

        controller = ModelController.getInstance();

        enterance = findViewById(R.id.iv_logo_white);
        Glide.with(this).asGif().load(R.drawable.super_animation_red).into(enterance);

        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        Log.e("checkTimeNow" , String.valueOf(hours));

        App.string_of_category = getString(R.string.all_categories);

        // Registration is what makes onUserDataReady and onAreaListReady fire; both are undone in
        // onDestroy.
        ModelController.getInstance().attachToUserDataObservers(this);
        ModelController.getInstance().attachToAreaListObservers(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        App.contextValue = this;
        mContentView = findViewById(R.id.fullscreen_content);

    }

    /**
     * Reads the extras the activity was launched with. A "vendorID" extra wins over
     * "categoryName"; the "body" check runs independently of both.
     */
    public void getNotificationData(){
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.get("vendorID") != null){
                value = bundle.get("vendorID").toString();
                App.isFcm = "yes";
                Log.e("checkVal", this.value);
                ModelController controller = ModelController.getInstance();
                // Integer.parseInt throws NumberFormatException if the vendor extra is not
                // numeric. The market arrives later in onGetSingleMarketById.
                controller.getSuperMarketByID(Integer.parseInt(value));
                controller.attachToSingleMarketObservers(this);
            }else if (bundle.get("categoryName") != null){

                category = bundle.get("categoryName").toString();
                App.isFcm = "yes";
                Intent intent = new Intent(this, MainActivity.class);
                // The category route always uses the same fixed city and the "All Dists." area,
                // whatever location the user saved.
                intent.putExtra(DataExchangeParam.ARG_CITY_CODE, "Port said-بورسعيد");
                intent.putExtra(DataExchangeParam.ARG_AREA_CODE, "All Dists.");
                intent.putExtra(DataExchangeParam.ARG_CAT_CODE, category);
                startActivity(intent);

            }

            String title = bundle.getString("title");

            String notification = bundle.getString("body");

            // Removing "body" keeps a second read of the same intent from showing the dialog
            // again; notificationShown stops onAreaListReady's default navigation so the dialog's
            // dismissal does the routing.
            if (notification != null && notification.length() > 0) {
                getIntent().removeExtra("body");
                notificationShown = true;
                showNotificationInADialog(title, notification);
            }

        }
    }

    private void showNotificationInADialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // cancel() dismisses the dialog, so OK ends up in the dismiss listener below.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // Fires on any dismissal, including Back or an outside tap, so every way out of the dialog
        // opens AreaSelectorActivity.
        builder.setOnDismissListener(d -> {
            startActivity(new Intent(AppScreen.this, AreaSelectorActivity.class));
            finish();
        });
        builder.create().show();
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Written on every resume as two separate edits, so these keys always hold these fixed
        // codes while this activity is visible.
        getSharedPreferences("meltedor", MODE_PRIVATE).edit().putString("country_code", "EG").apply();
        getSharedPreferences("meltedor", MODE_PRIVATE).edit().putString("city_code", "Port Said Governorate").apply();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A signed-in Firebase user takes the token path; anyone else goes straight to the
        // stored-location check.
        if (auth.getCurrentUser() != null) {

            getTokenAndAuthenticate();
        }else {
            checkSharedAreas();
        }

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching keeps the controller from calling back into a destroyed activity; the
        // single-market observer is detached only in onGetSingleMarketById.
        ModelController.getInstance().detachFromUserDataObservers(this);
        ModelController.getInstance().detachFromAreaListObservers(this);
    }



    /**
     * A null context returns false. On API 29 and later, true only when the active network's
     * capabilities list cellular, Wi-Fi or Ethernet; any other transport falls through to false.
     */
    public boolean isNetworkAvailable(Context context) {
        if(context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                android.net.Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);

                if (nc != null) {
                    // Check for cellular network
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                    // Check for WiFi network
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                    // Check for Ethernet network
                    else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }

            else {

                // Older APIs use NetworkInfo.isConnected(); any exception is logged and counts as
                // no network.
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }

    @Override
    public void onAreaListReady() {
        // Routes only while the activity is still shown and no notification target has been taken
        // yet.
        if (isViewShown) {
            Log.e("checkValuess", this.value + " s " + this.category);
            if (this.value.isEmpty() && this.category.isEmpty()) {
                getNotificationData();
                // Unless a dialog is open, AreaSelectorActivity starts and this activity finishes
                // right after getNotificationData, even when that call has just started
                // MainActivity or requested a market.
                if (!notificationShown) {
                    Intent intent = new Intent(this, AreaSelectorActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onGetSingleMarketById(SuperMarket superMarket) {
        ModelController c = ModelController.getInstance();

        Intent intent = new Intent(this.getApplicationContext(), MarketDataActivity.class);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("Market_Name", superMarket.getMarketName());
        // Logs "FCM_Store_Opened" with the market name before opening the store screen.
        firebaseAnalytics.logEvent("FCM_Store_Opened", bundle);

        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, superMarket.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SuperMarket superMarkts = new SuperMarket();
        // Reads the market with this id from the model; the result is stored in
        // App.SelectedSuperMarket, not the object this callback received.
        superMarkts = ModelController.getInstance().getModel().getSingleDynamicMarket(superMarket.getId());

        this.startActivity(intent);
        App.SelectedSuperMarket = superMarkts;
        // Detaching after the first result keeps a later single-market response from opening the
        // store twice.
        c.detachFromSingleMarketObservers(this);
    }

    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly; they hide again on their own
            // without any callback here.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    };



    @Override
    public void onUserDataReady() {
        // Location routing starts before the addresses are parsed, so the area request does not
        // wait on the loop below.
        checkSharedAreas();
        List<AddressModel> addressList = new ArrayList<>();

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(AppScreen.this, instanceIdResult -> instanceIdResult.getToken());

        for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++){
            if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")){
                // The list is reset for each "user_addresses" entry, so only the last such entry
                // in the metadata counts.
                addressList = new ArrayList<>();


                if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {

                    // Only the first value is read; it must hold a JSON array of address objects.
                    String obj = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
                    Log.e("EncodeAddress1", obj);

                    try {
                        JSONArray response = new JSONArray(obj);

                        for (int j = 0; j < response.length(); j++) {
                            // Every key read below must exist, or getString/getBoolean throws
                            // JSONException, parsing stops and only the addresses read before it
                            // are kept.
                            JSONObject addressObj = response.getJSONObject(j);

                            AddressModel addressModel = new AddressModel();
                            addressModel.setCity(addressObj.getString("city"));
                            addressModel.setCoordinates(addressObj.getString("coordinates"));
                            addressModel.setStreet(addressObj.getString("street"));
                            addressModel.setBuilding(addressObj.getString("building"));
                            addressModel.setDist(addressObj.getString("dist"));
                            addressModel.setFloor(addressObj.getString("floor"));
                            addressModel.setFlat(addressObj.getString("flat"));
                            addressModel.setSelected(addressObj.getBoolean("selected"));

                            addressList.add(addressModel);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("checkJsonError", String.valueOf(e));
                    }

                }
            }
        }

        // The last selected address wins: flags [false, true, true] make index 2 the default. With
        // none selected, App.defaultAddress keeps whatever it held before.
        for (int j = 0; j < addressList.size(); j++) {

            if (addressList.get(j).getSelected()) {
                App.defaultAddress = addressList.get(j);
            }
        }
        Log.e("checkAddress ", App.defaultAddress.getCoordinates());

        /**
         * detach from observers list
         */
        ModelController.getInstance().detachFromUserDataObservers(this);

    }

    private void getTokenAndAuthenticate() {
        // Offline, this returns without routing, leaving the splash screen showing.
        if (!Network.isConnected(this)) {
            return;
        }

        // User data already in the model skips the token request and goes straight to the location
        // check.
        if (ModelController.getInstance().getModel().getUser() != null) {
            checkSharedAreas();
            return;
        }

        FirebaseAuth authentication = FirebaseAuth.getInstance();
        FirebaseUser currentUser = authentication.getCurrentUser();

        if (currentUser == null) {
            return;
        }

        // Passing true forces a fresh ID token from Firebase; on success the user-data request
        // follows, and its reply arrives in onUserDataReady. A failure is only logged.
        Task<GetTokenResult> token = currentUser.getIdToken(true);
        token.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                authenticateUser(task.getResult().getToken());
            } else {
                Log.e("FullScreenActivity", "onComplete: ", task.getException());
            }
        });

    }



    /**
     * Starts the user-data request with the token; routing continues when onUserDataReady is
     * called.
     */
    private void authenticateUser(String token) {
        Log.e( "registerUser" , "requesting user data");

        ModelController.getInstance().requestUserData(token);

    }


}
