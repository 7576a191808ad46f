/*
 * Lets the user add a new delivery address or edit a saved one, with a map that shows a marker at
 * the address. onCreate fills the form either from App.defaultAddress (edit mode) or from a
 * comma-separated "data" extra and the App.newLat/newLong position. onClick validates the six
 * fields and reads the saved list from the user's "user_addresses" meta data as JSON. It then adds
 * the new address, writes the list back through UserUpdateSubmitter and waits for
 * onUserUpdateStatusChange. App.addressContext ("checkout", "cart" or anything else) decides where
 * back navigation and a successful save lead.
 */
package com.meltedor.android.userapp.ui.activity.addresses;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class addNewAddressActivity extends AppCompatActivity implements View.OnClickListener, IUserDataUpdateObserver, OnMapReadyCallback {






    EditText city;
    EditText state;
    EditText building;
    EditText street;
    EditText floor;
    EditText flat;
    TextView btnShowMarket;
    View general_loading;
    ImageView loading_super;

    /**
     * JSON strings used as the value of the "user_addresses" MetaDatum; onClick appends one per
     * submit, and onResume resets the list in edit mode.
     */
    ArrayList<String> addressList = new ArrayList<String>();

    /**
     * Coordinates kept as text; an empty string means "no position yet", which moveMap treats as
     * nothing to draw.
     */
    String lat = "", _long = "";
    float zoom_value = 18;
    RequestOptions options;


    {

        // Glide options for the loading GIF: centre-cropped, rounded corners of 16 pixels, decoded
        // resource kept in the disk cache.
        options = new RequestOptions()
                .centerCrop().transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        ;
    }

    /**
     * Saved addresses parsed from the user's meta data in onClick, then edited and serialised
     * back.
     */
    ArrayList<AddressModel> addressModels = new ArrayList<>();

    TextView editMap;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address_new_design);

        // Same routing as onBackPressed: checkout just closes to reveal the previous screen, cart
        // reopens CartActivity, any other context opens ProfileFragment.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.addressContext.equals("checkout")) {
                    finish();
                    Log.e("checkIntent", "fromCheck");
                }
                else if (App.addressContext.equals("cart")) {
                    startActivity(new Intent(addNewAddressActivity.this, CartActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(addNewAddressActivity.this, ProfileFragment.class));
                    finish();
                    Log.e("checkIntent", "fromProfile");
                }
            }
        });
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.addressMap);
        // The map arrives later through onMapReady, so positions set below are kept in lat/_long
        // and drawn once the map exists.
        mapFragment.getMapAsync(this);
        editMap = findViewById(R.id.editMap);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.addnewaddress));

        city = findViewById(R.id.city);
        state = findViewById(R.id.district);
        building = findViewById(R.id.building);
        street = findViewById(R.id.street);
        floor = findViewById(R.id.floor);
        flat = findViewById(R.id.flat);

        //Loading
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);
        loading_super = findViewById(R.id.general_loading);

        Glide.with(addNewAddressActivity.this).asGif().apply(options).load(R.drawable.waiting_red).
                into(loading_super);

        // Clears the first-run flag in the "meltedor" preferences when the user has no first name
        // or the flag is still set; either way it ends up false.
        if (ModelController.getInstance().getModel().getUser().getFirstName().trim().equals("") || getSharedPreferences("meltedor", 0).getBoolean("firsttime", true)) {
            getSharedPreferences("meltedor", 0).edit().putBoolean("firsttime", false).apply();
        }
        if (ModelController.getInstance().getModel().getUser().getBilling() != null) {
            if (ModelController.getInstance().getModel().getUser().getBilling().getAddress1() != null) {
                if (getIntent().getExtras() != null) {
                    String address = ModelController.getInstance().getModel().getUser().getBilling().getAddress1();
                    // The "address" extra set to true means an existing address is being edited,
                    // and its fields come from App.defaultAddress.
                    if (getIntent().getExtras().getBoolean("address")) {
                        // Address Exist Case
                        AddressModel model = App.defaultAddress;
                        city.setText(model.getCity());
                        findViewById(R.id.title_street).setVisibility(View.VISIBLE);
                        findViewById(R.id.title_district).setVisibility(View.VISIBLE);

                        // Set Map Address
                        String lats[] = model.getCoordinates().split(",");
                        if (lats.length > 1) {
                            lat = lats[0];
                            _long = lats[1];
                            // Does nothing while mMap is still null; onMapReady repeats the call
                            // with the saved lat/_long.
                            moveMap(lat, _long);
                        }

                        state.setText(model.getDist());
                        street.setText(model.getStreet());
                        building.setText(model.getBuilding());
                        floor.setText(model.getFloor());
                        flat.setText(model.getFlat());

                    } else {
                        // Invalid Address Case
                        new AlertDialog.Builder(addNewAddressActivity.this)
                                .setTitle(R.string.confirm_address)
                                .setMessage(R.string.invalid_address)
                                .setNegativeButton(R.string.close, (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .show();

                        // Without a saved address, the map shows the last chosen position from
                        // App.newLat/newLong.
                        lat = String.valueOf(App.newLat);
                        _long = String.valueOf(App.newLong);
                        //Set Map Function
                        moveMap(lat, _long);
                        // "data" holds a comma-separated address; its second-to-last part becomes
                        // the city, e.g. "A,B,C,D,E" gives city "D".
                        if (!getIntent().getExtras().getString("data").isEmpty()) {
                            String fullAddress[] = getIntent().getExtras().getString("data").split(",");
                            if (fullAddress.length > 1) {
                                city.setText(fullAddress[fullAddress.length - 2]);
                            }
                            findViewById(R.id.title_district).setVisibility(View.VISIBLE);
                            // District is prefilled with a fixed placeholder text and the street
                            // is rebuilt from scratch below.
                            state.setText("حي");
                            street.setText("");
                            // Build the street from the address parts up to the third-from-last one
                            for (int i = 0; i < fullAddress.length && i != fullAddress.length - 3; i++) {
                                if (!street.getText().toString().isEmpty()) {
                                    street.setText(street.getText().toString() + "," + fullAddress[i].replace("-", ","));
                                } else {
                                    // Only the first part also has Arabic commas turned into ASCII
                                    // commas; later parts only have hyphens replaced.
                                    street.setText(fullAddress[i].replace("-", ",").replace("،", ","));
                                }
                                findViewById(R.id.title_street).setVisibility(View.VISIBLE);

                            }
                        }
                    }
                }
            }
        }


        btnShowMarket = findViewById(R.id.add_new_address);
        btnShowMarket.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The button is disabled and the loader shown before validation, so every failing path
        // must undo both (the else branch below does).
        btnShowMarket.setClickable(false);
        general_loading.setVisibility(View.VISIBLE);
        // Each empty field gets its own error, so the user sees all missing fields at once rather
        // than the first one.
        if (city.getText().toString().trim().isEmpty())
            city.setError(getResources().getString(R.string.city));
        if (state.getText().toString().trim().isEmpty())
            state.setError(getResources().getString(R.string.district));
        if (building.getText().toString().trim().isEmpty())
            building.setError(getResources().getString(R.string.building));
        if (street.getText().toString().trim().isEmpty())
            street.setError(getResources().getString(R.string.street));
        if (flat.getText().toString().trim().isEmpty())
            flat.setError(getResources().getString(R.string.flat));
        if (floor.getText().toString().trim().isEmpty())
            floor.setError(getResources().getString(R.string.floor));




        if (!(city.getText().toString().trim().isEmpty() || state.getText().toString().trim().isEmpty() || building.getText().toString().trim().isEmpty() || street.getText().toString().trim().isEmpty() || flat.getText().toString().trim().isEmpty() || floor.getText().toString().trim().isEmpty())) {
            // Joins the detail fields with hyphens, e.g. street "Main", building "5", floor "2",
            // flat "7" gives "Main-5-2-7".
            App.address_order = street.getText().toString() + "-" + building.getText().toString() + "-" + floor.getText().toString() + "-" + flat.getText().toString();

            App.city_order = city.getText().toString();
            App.state_order = state.getText().toString();


            Log.e("check_address", " dd  " + App.city_order + "-" + App.state_order + "-" + App.address_order);


            // Only in checkout is the in-memory user's billing and shipping address overwritten,
            // so the order uses the new address.
            if (App.addressContext.equals("checkout")) {
                Log.e("checkCheck", "true");
                ModelController.getInstance().getModel().getUser().getBilling().setAddress1(App.address_order);
                ModelController.getInstance().getModel().getUser().getBilling().setCity(App.city_order);
                ModelController.getInstance().getModel().getUser().getBilling().setState(App.state_order);


                ModelController.getInstance().getModel().getUser().getShipping().setAddress1(App.address_order);
                ModelController.getInstance().getModel().getUser().getShipping().setCity(App.city_order);
                ModelController.getInstance().getModel().getUser().getShipping().setState(App.state_order);
            }
            UserUpdateRequest userUpdateRequest = new UserUpdateRequest();

            // Read the saved addresses from the user's meta data
            for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
                // Each matching "user_addresses" entry resets addressModels, so the last such
                // entry is the one used; only its first value string is parsed.
                if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                    addressModels = new ArrayList<>();
                    if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue
                            ().isEmpty()) {

                        String jsonArrayString = ModelController.getInstance().getModel().getUser().getMetaData
                                ().get(i).getValue().get(0);

                        Log.e("EncodeAddress1",jsonArrayString);
                        try {
                            // The value is a JSON array of address objects; getString/getBoolean
                            // throw on a missing key, and items parsed before the failure stay in
                            // the list.
                            JSONArray arr = new JSONArray(jsonArrayString);
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject jsonobject = arr.getJSONObject(j);
                                AddressModel item=new AddressModel();
                                item.setCity(jsonobject.getString("city"));
                                item.setCoordinates(jsonobject.getString("coordinates"));
                                item.setStreet(jsonobject.getString("street"));
                                item.setBuilding(jsonobject.getString("building"));
                                item.setDist(jsonobject.getString("dist"));
                                item.setFloor(jsonobject.getString("floor"));
                                item.setFlat(jsonobject.getString("flat"));
                                item.setSelected(jsonobject.getBoolean("selected"));
                                addressModels.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("checkJsonError", String.valueOf(e));
                        }
                    }
                }
            }

            AddressModel currentModel = new AddressModel();
            currentModel.setCity(city.getText().toString());
            currentModel.setDist(state.getText().toString());
            currentModel.setBuilding(building.getText().toString());
            currentModel.setFloor(floor.getText().toString());
            currentModel.setFlat(flat.getText().toString());
            currentModel.setStreet(street.getText().toString());
            // The new address becomes selected and the default when saving from checkout or when
            // it is the first one; every older address is then deselected, keeping at most one
            // selected.
            if (App.addressContext.equals("checkout") || addressModels.size() == 0) {
                currentModel.setSelected(true);
                App.defaultAddress=currentModel;
                for (int i = 0; i < addressModels.size(); i++) {
                    if (addressModels.get(i).getSelected()) {
                        addressModels.get(i).setSelected(false);
                    }
                }
            }else {
                currentModel.setSelected(false);
            }
            // Coordinates always come from App.newLat/newLong, replacing whatever lat/_long
            // onCreate took from the edited address.
            lat = String.valueOf(App.newLat);
            _long = String.valueOf(App.newLong);
            Log.e("checkLatLng", lat+ "," +_long);
            currentModel.setCoordinates(lat+ "," +_long);

            // Replace the edited address
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("address") && addressModels.size() > 0) {
                addressModels.remove(getIntent().getExtras().getInt("position"));
            }
            addressModels.add(currentModel);
            Log.e("EncodeAddress", ""+addressModels.size());

            Gson gson = new Gson();
            // Gson serialises the AddressModel list into the JSON array format that the parsing
            // loop above reads back.
            String json = gson.toJson(addressModels);
            Log.e("EncodeAddress", json + " " + addressModels.size());
            MetaDatum metaData = new MetaDatum();
            metaData.setKey("user_addresses");

            addressList.add(json);

            metaData.setValue(addressList);
            // Stale "user_addresses" entries are dropped, so the one added below is the only one.
            ModelController.getInstance().getModel().getUser().removeMetaData("user_addresses");
            userUpdateRequest.setMetaData(ModelController.getInstance().getModel().getUser().getMetaData());

            userUpdateRequest.getMetaData().add(metaData);

            userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
            userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
            Model model = Model.getInstance();

            // Runs the update with the user's id and WooCommerce token; this activity is the
            // observer, so the result comes back in onUserUpdateStatusChange.
            new UserUpdateSubmitter(userUpdateRequest, model.getUser().getId().toString(), model.getWooCommerceUserToken(), addNewAddressActivity.this).execute();

        } else {
            // Validation failed: the form is unlocked again and nothing is sent.
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
    }


    @Override
    public void onUserUpdateStatusChange(boolean status) {
        // On failure the screen stays open with the button unlocked, so the user can try again
        // with the same form.
        general_loading.setVisibility(View.GONE);
        if (!status) {
            btnShowMarket.setClickable(true);
            return;
        }

        if (App.addressContext.equals("checkout")) {
            // From checkout a successful save continues to ChangeLocation.
            Intent i = new Intent(addNewAddressActivity.this, ChangeLocation.class);
            startActivity(i);
            App.addressContext="checkout";
            finish();
            Log.e("checkIntent", "fromCheck");
        }
        else if (App.addressContext.equals("cart")) {
            // From the cart the save leads on to checkout: an analytics event is logged with the
            // selected market's name, and the cart's market id is passed to CheckoutActivity.
            UserCart cart = new UserCart(this);

            Intent intent = new Intent(this, CheckoutActivity.class);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("checkout",App.SelectedSuperMarket.getMarketName());
            mFirebaseAnalytics.logEvent("Checkout_Clicked",bundle);
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, cart.getMarketId());
            startActivity(intent);
            finish();

        } else {
            Intent i = new Intent(addNewAddressActivity.this, ProfileFragment.class);
            startActivity(i);
            finish();
            Log.e("checkIntent", "fromProfile");
        }
    }

    public void moveMap(String lat, String _long) {
        // Skips drawing until the map is ready and both coordinates are present; non-numeric text
        // would make parseDouble throw NumberFormatException.
        if (mMap != null && !lat.isEmpty() && !_long.isEmpty()) {
            // Add a marker at the given position and move the camera
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(lat), Double.parseDouble(_long)), zoom_value));
            LatLng addressLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(_long));
            BitmapDrawable bitmapdraw=(BitmapDrawable)ContextCompat.getDrawable(getApplicationContext(),R.drawable.marker);
            Bitmap b=bitmapdraw.getBitmap();
            // The marker drawable is scaled to 100×100 pixels without filtering; each call adds a
            // new marker and does not remove earlier ones.
            Bitmap marker = Bitmap.createScaledBitmap(b, 100, 100, false);
            MarkerOptions mMarkerOptions = new MarkerOptions()
                    .position(addressLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(marker));
            mMap.addMarker(mMarkerOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only in edit mode: drops the entry at "position" if addressModels already holds entries,
        // and starts addressList afresh.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("address")) {
            if(addressModels.size()>0) {
                addressModels.remove(getIntent().getExtras().getInt("position"));
            }
            Log.e("RemovePosition","removed!");
            addressList=new ArrayList<>();
        }

    }




    @Override
    public void onBackPressed() {
        // Mirrors the toolbar back button so the system back key follows the same context routing.
        if (App.addressContext.equals("checkout")) {
            finish();
            Log.e("checkIntent", "fromCheck");
        }
         else if (App.addressContext.equals("cart")) {
            startActivity(new Intent(addNewAddressActivity.this, CartActivity.class));
            finish();
        } else {
            startActivity(new Intent(addNewAddressActivity.this, ProfileFragment.class));
            finish();
            Log.e("checkIntent", "fromProfile");
        }
    }



    //Maps Code



    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map first so moveMap can draw the position saved in lat/_long before the map
        // existed.
        mMap = googleMap;
        moveMap(lat, _long);
        // Scrolling is turned off, so the position can only be changed through editMap, not by
        // dragging this map.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        // editMap only reacts in the checkout context, where it opens MapVendors to choose a
        // location.
        editMap.setOnClickListener(v -> {
            if (App.addressContext.equals("checkout")) {
                startActivity(new Intent(addNewAddressActivity.this, MapVendors.class));

            }
        });
    }
}
