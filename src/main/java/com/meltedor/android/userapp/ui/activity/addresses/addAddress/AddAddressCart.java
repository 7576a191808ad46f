/*
 * Confirms a new delivery address that was picked on a map and saves it to the user's account. The
 * launching intent supplies geocoder results and coordinates; these pre-fill the city, district
 * and street fields and place a marker on a map that cannot be scrolled. On submit, all six fields
 * are validated. The new address is then merged into the user's "user_addresses" metadata JSON as
 * the only selected entry and copied into the in-memory billing and shipping data and into static
 * App fields, and a UserUpdateRequest is sent through UserUpdateSubmitter. The submitter reports
 * back through onUserUpdateStatusChange, which either re-enables the button or closes the screen,
 * opening checkout unless App.isQuickOrder is "true".
 */
package com.meltedor.android.userapp.ui.activity.addresses.addAddress;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.gson.Gson;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Billing;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit button, as the observer for the user-update
 * result, and as the map-ready callback.
 */
public class AddAddressCart extends AppCompatActivity implements View.OnClickListener, IUserDataUpdateObserver, OnMapReadyCallback {

    EditText city, state, building, street, floor, flat;
    TextView btnShowMarket;
    View general_loading;
    ImageView loading_super;
    ArrayList<String> addressList = new ArrayList<>();
    /**
     * Decimal coordinate strings taken from the intent; moveMap parses them as doubles, and they
     * are stored joined as "lat,long" in the address coordinates.
     */
    String lat = "", _long = "";
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Geocoder results passed in the intent; only the first element is read, so an empty list
     * makes onCreate throw at the get(0) call.
     */
    List<Address> addressesAr;
    float zoom_value = 18;
    TextView editMap;

    /**
     * Center-crops and then rounds the corners with a 16 px radius, caching the decoded resource;
     * used only for the loading GIF.
     */
    RequestOptions options = new RequestOptions().centerCrop().transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Rebuilt on each valid submit from the stored metadata JSON; the new address is then appended
     * and the whole list is serialized back.
     */
    ArrayList<AddressModel> addressModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address_new_design);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps the previous default address in App.tempAddress before a submit replaces
        // App.defaultAddress.
        App.tempAddress = App.defaultAddress;
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.addressMap);
        // The map arrives asynchronously in onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);

        editMap = findViewById(R.id.editMap);
        // Reset here; only the editMap tap in onMapReady sets it to true.
        App.editAddress = false;

        btnShowMarket = findViewById(R.id.add_new_address);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.addnewaddress));


        city = findViewById(R.id.city);
        state = findViewById(R.id.district);
        building = findViewById(R.id.building);
        street = findViewById(R.id.street);
        floor = findViewById(R.id.floor);
        flat = findViewById(R.id.flat);


        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);


        loading_super = findViewById(R.id.general_loading);

        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        // The "firsttime" flag defaults to true when absent, so after this check it is always
        // stored as false; a blank first name only adds a second way into the same write.
        if (ModelController.getInstance().getModel().getUser().getFirstName().trim().equals("")||
                getSharedPreferences("meltedor", Context.MODE_PRIVATE).getBoolean("firsttime", true)) {
            getSharedPreferences("meltedor", Context.MODE_PRIVATE).edit().putBoolean("firsttime", false).apply();
        }

        // The launching intent must carry the "result", "lat" and "long" extras; without extras,
        // getExtras() returns null and the lookups throw.
        addressesAr = (List<Address>) getIntent().getSerializableExtra("result");
        lat = getIntent().getExtras().getString("lat");
        _long = getIntent().getExtras().getString("long");
        // On a fresh activity mMap is still null here, so this call draws nothing; the marker
        // comes from the repeat call in onMapReady.
        moveMap(lat, _long);

        // Only city, district and street come from the geocoder; the user must type building,
        // floor and flat.
        city.setText(addressesAr.get(0).getAdminArea());
        state.setText(addressesAr.get(0).getSubAdminArea());
        street.setText(addressesAr.get(0).getThoroughfare());


        findViewById(R.id.title_street).setVisibility(View.VISIBLE);
        btnShowMarket.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Blocks double submission while the request is pending; each failing check below
        // re-enables the button and hides the loading overlay.
        btnShowMarket.setClickable(false);

        general_loading.setVisibility(View.VISIBLE);

        // Counts non-blank fields. Every check runs, so each empty field gets its own error rather
        // than only the first. For example, with only floor blank, valid ends at 5 and the else
        // branch restores the button.
        int valid = 0;
        if (city.getText().toString().trim().isEmpty()) {
            city.setError(getResources().getString(R.string.city));
            btnShowMarket.setClickable(true);

            general_loading.setVisibility(View.GONE);
        } else {
            valid++;
        }
        if (state.getText().toString().trim().isEmpty()) {
            state.setError(getResources().getString(R.string.district));
            btnShowMarket.setClickable(true);

            general_loading.setVisibility(View.GONE);
        } else {
            valid++;
        }
        if (building.getText().toString().trim().isEmpty()) {
            building.setError(getResources().getString(R.string.building));
            btnShowMarket.setClickable(true);

            general_loading.setVisibility(View.GONE);
        } else {
            valid++;
        }

        if (street.getText().toString().trim().isEmpty()) {
            street.setError(getResources().getString(R.string.street));
            btnShowMarket.setClickable(true);

            general_loading.setVisibility(View.GONE);
        } else {
            valid++;
        }


        if (flat.getText().toString().trim().isEmpty()) {
            flat.setError(getResources().getString(R.string.flat));
            btnShowMarket.setClickable(true);

            general_loading.setVisibility(View.GONE);
        } else {
            valid++;
        }

        if (floor.getText().toString().trim().isEmpty()) {
            floor.setError(getResources().getString(R.string.floor));
            btnShowMarket.setClickable(true);

            general_loading.setVisibility(View.GONE);
        } else {
            valid++;
        }

        if (valid == 6) {
            // Joins the untrimmed fields with dashes; street "Main", building "12", floor "3",
            // flat "7" gives "Main-12-3-7".
            App.address_order = street.getText().toString()+"-"+building.getText().toString()+"-"+floor.getText().toString()+"-"+flat.getText().toString();
            App.city_order = city.getText().toString();
            App.state_order = state.getText().toString();
            //update user info
            UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
            //retrieve user addresses
            for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
                // The first string of this entry's value holds a JSON array of address objects. If
                // several entries share the key, the list is reset at each match, so the last one
                // wins.
                if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                    addressModels = new ArrayList<>();
                    if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                        //set old address
                        String add = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
                        Log.e("EncodeAddress1", add);
                        // Any missing key or bad JSON is only logged; objects parsed before the
                        // error stay in the list, and the new address is still appended and saved.
                        try {
                            JSONArray jsonAddresses = new JSONArray(add);
                            for (int j = 0; j < jsonAddresses.length(); j++) {
                                JSONObject o = jsonAddresses.getJSONObject(j);
                                AddressModel a = new AddressModel();
                                a.setCity(o.getString("city"));
                                a.setCoordinates(o.getString("coordinates"));
                                a.setStreet(o.getString("street"));
                                a.setBuilding(o.getString("building"));
                                a.setDist(o.getString("dist"));
                                a.setFloor(o.getString("floor"));
                                a.setFlat(o.getString("flat"));
                                a.setSelected(o.getBoolean("selected"));
                                addressModels.add(a);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("checkJsonError", String.valueOf(e));
                        }
                    }
                }
            }

            AddressModel addressModel = new AddressModel();
            addressModel.setCity(city.getText().toString());
            addressModel.setDist(state.getText().toString());
            addressModel.setBuilding(building.getText().toString());
            addressModel.setFloor(floor.getText().toString());
            addressModel.setFlat(flat.getText().toString());
            addressModel.setStreet(street.getText().toString());
            addressModel.setSelected(true);
            App.defaultAddress = addressModel;
            // Clears the flag on every stored address so the new one is the only selected entry.
            for (int i = 0; i < addressModels.size(); i++) {
                if (addressModels.get(i).getSelected())
                    addressModels.get(i).setSelected(false);
            }

            // For example, lat "30.1" and long "31.2" become "30.1,31.2".
            addressModel.setCoordinates(lat + "," + _long);

            addressModels.add(addressModel);
            //update model billing information
            ModelController.getInstance().getModel().getUser().getBilling().setAddress1(App.address_order);
            ModelController.getInstance().getModel().getUser().getBilling().setCity(App.city_order);
            ModelController.getInstance().getModel().getUser().getBilling().setState(App.state_order);

            //update model shipping information
            ModelController.getInstance().getModel().getUser().getShipping().setAddress1(App.address_order);
            ModelController.getInstance().getModel().getUser().getShipping().setCity(App.city_order);
            ModelController.getInstance().getModel().getUser().getShipping().setState(App.state_order);


            // The request carries only address1, city and state in billing; shipping is changed
            // only locally.
            Billing billing = new Billing();
            billing.setAddress1(App.address_order);
            billing.setCity(App.city_order);
            billing.setState(App.state_order);

            //set billing
            userUpdateRequest.setBilling(billing);

            MetaDatum metaDatum = new MetaDatum();
            Gson gson = new Gson();
            // The whole list becomes one JSON string in a single-element value list, the same
            // shape the loop above reads back with get(0).
            String encodedUserAddresses = gson.toJson(addressModels);
            ArrayList<String> userAddresses = new ArrayList<>();
            userAddresses.add(encodedUserAddresses);

            metaDatum.setKey("user_addresses");
            metaDatum.setValue(userAddresses);
            // The user's metadata gets the new "user_addresses" entry in place of the old one, and
            // the request carries a copy of it.
            ModelController.getInstance().getModel().getUser().removeMetaData("user_addresses");
            ModelController.getInstance().getModel().getUser().getMetaData().add(metaDatum);
            userUpdateRequest.setMetaData(new ArrayList<>(ModelController.getInstance().getModel().getUser().getMetaData()));
            userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
            userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
            Model model = Model.getInstance();
            // Passes the user id, the WooCommerce token and this activity as the observer; the
            // outcome arrives in onUserUpdateStatusChange.
            UserUpdateSubmitter submitter = new UserUpdateSubmitter(userUpdateRequest, model.getUser().getId().toString(), model.getWooCommerceUserToken(), this);
            submitter.execute();
        }else{
            // Repeats the restore already done by the failing checks, so the button is usable
            // whenever fewer than six fields are filled.
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }

    }


    /**
     * On failure, the button is re-enabled so the user can retry after the toast. On success,
     * isQuickOrder is compared as the string "true": a quick order just closes and returns to the
     * caller, and otherwise checkout opens with addressContext set to "checkout".
     */
    @Override
    public void onUserUpdateStatusChange(boolean status) {
        general_loading.setVisibility(View.GONE);
        if (!status) {
            btnShowMarket.setClickable(true);
            Toast.makeText(this, R.string.data_update_fail, Toast.LENGTH_LONG).show();
            return;
        }
        if (App.isQuickOrder.equals("true")) {
            Log.e("checkoutQuick", "false");
            finish();
        } else {
            startActivity(new Intent(AddAddressCart.this, CheckoutActivity.class));
            App.addressContext = "checkout";
            Log.e("checkoutQuick", "true");
            finish();
        }
    }

    /**
     * Does nothing until mMap is set. It parses both strings, so non-numeric text throws
     * NumberFormatException. It animates the camera to zoom 18 and adds a marker icon scaled to
     * 100x100 px; each call adds another marker.
     */
    public void moveMap(String lat, String log) {

        if (mMap != null) {
            mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(log)), zoom_value));
            LatLng addressLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(log));

            int height = 100;
            int width = 100;

            // The cast requires R.drawable.marker to be a bitmap drawable; a vector or shape
            // drawable would throw ClassCastException.
            BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker);
            Bitmap b = bitmapdraw.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(addressLatLng).icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

            mMap.addMarker(markerOptions);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Stores the map and draws the marker that the call in onCreate could not, then disables
     * scrolling so the pinned location stays in view.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        moveMap(lat, _long);
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        // Sets editAddress and reopens the map picker, closing this screen so a new pick starts
        // the flow over.
        editMap.setOnClickListener(a -> {
            App.editAddress = true;
            startActivity(new Intent(AddAddressCart.this, MapVendors.class));
            finish();
        });
    }
}
