/*
 * Collects a delivery address during checkout. The address list and coordinates passed in the
 * launching Intent pre-fill city, district and street, and the point is shown on a Google map that
 * cannot be scrolled. On a valid submit, the joined street-building-floor-flat text, city and
 * district go into App-wide fields and the user's billing and shipping. The user's
 * "user_addresses" metadata is rebuilt as a JSON array with the new entry selected, and sent
 * through UserUpdateSubmitter, whose callback opens ChangeLocation. The map's edit link instead
 * sets App.editAddress and opens MapVendors.
 */
package com.meltedor.android.userapp.ui.activity.addresses.addAddress;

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
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.MapVendors;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressCheckout extends AppCompatActivity implements View.OnClickListener, IUserDataUpdateObserver , OnMapReadyCallback{

    /**
     * state is the district field (R.id.district); its text becomes the address "dist" and the
     * billing/shipping state.
     */
    EditText city, state, building, street, floor, flat;
    TextView btnShowMarket, editMap;
    View general_loading;
    ArrayList<String> addressList = new ArrayList<>();
    ImageView loading_super;
    List<Address> addressesAr;
    /**
     * Coordinates are kept as text from the "lat" and "long" extras; moveMap parses them with
     * Double.parseDouble, and they are joined as "lat,long" into the saved address.
     */
    String lat = "", _long = "";
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Camera zoom used each time moveMap centres the map.
     */
    float zoom_value = 18;
    /**
     * Glide options for the loading GIF: centre-cropped, 16 px rounded corners, with decoded
     * resources cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Refilled from the stored JSON on each valid submit; onResume may remove an entry by
     * position.
     */
    ArrayList<AddressModel> addressModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address_new_design);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The current default is copied to App.tempAddress before onClick can replace
        // App.defaultAddress.
        App.tempAddress = App.defaultAddress;
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.addressMap);
        // onMapReady arrives later, so mMap is still null when moveMap runs below; that call does
        // nothing and the marker is placed from onMapReady instead.
        mapFragment.getMapAsync(this);
        editMap = findViewById(R.id.editMap);
        // Flag to get back to map
        App.editAddress = false;
        btnShowMarket = findViewById(R.id.add_new_address);
        TextView textView = findViewById(R.id.title);

        textView.setText(getString(R.string.addnewaddress));

        city = findViewById(R.id.city);
        state = findViewById(R.id.district);
        building = findViewById(R.id.building);
        street = findViewById(R.id.street);
        floor = findViewById(R.id.floor);
        flat = findViewById(R.id.flat);

        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);

        loading_super = findViewById(R.id.general_loading);
        Glide.with(this).asGif().apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);

        // Whichever branch runs, "firsttime" is false afterwards: it is written false when still
        // true or when the first name is blank, and otherwise it was already false.
        if (ModelController.getInstance().getModel().getUser().getFirstName().trim().equals("")
                || getSharedPreferences("meltedor", MODE_PRIVATE).getBoolean("firsttime", true)) {
            getSharedPreferences("meltedor", MODE_PRIVATE).edit().putBoolean("firsttime", false).apply();
        }
// Get address information

        addressesAr = (List<Address>) getIntent().getSerializableExtra("result");
        // getExtras() must be non-null here; a missing "lat" or "long" key leaves the string null.
        lat = getIntent().getExtras().getString("lat");
        _long = getIntent().getExtras().getString("long");
        moveMap(lat, _long);
        // Only the first Address of the list is used, so the list must hold at least one entry.
        city.setText(addressesAr.get(0).getAdminArea());

        state.setText(addressesAr.get(0).getSubAdminArea());
        street.setText(addressesAr.get(0).getThoroughfare());


        findViewById(R.id.title_street).setVisibility(View.VISIBLE);
        // set listeners
        btnShowMarket.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // validate fields
        btnShowMarket.setClickable(false);
        // Loading is shown first; each failed check below hides it again and re-enables the
        // button.
        general_loading.setVisibility(View.VISIBLE);

        // The checks do not stop at the first blank field, so every empty field gets its own error
        // at once.
        if (city.getText().toString().trim().isEmpty()) {
            city.setError(getResources().getString(R.string.city));
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
        if (state.getText().toString().trim().isEmpty()) {
            state.setError(getResources().getString(R.string.district));
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
        if (building.getText().toString().trim().isEmpty()) {
            building.setError(getResources().getString(R.string.building));
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
        if (street.getText().toString().trim().isEmpty()) {
            street.setError(getResources().getString(R.string.street));
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
        if (flat.getText().toString().trim().isEmpty()) {
            flat.setError(getResources().getString(R.string.flat));
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
        if (floor.getText().toString().trim().isEmpty()) {
            floor.setError(getResources().getString(R.string.floor));
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
        // The same six conditions again; the request is built only when none is blank.
        if (!city.getText().toString().trim().isEmpty()
                && !state.getText().toString().trim().isEmpty()
                && !building.getText().toString().trim().isEmpty()
                && !street.getText().toString().trim().isEmpty()
                && !flat.getText().toString().trim().isEmpty()
                && !floor.getText().toString().trim().isEmpty()
        ) {
            // Untrimmed text joined with dashes, e.g. street "Main", building "5", floor "2", flat
            // "7" gives "Main-5-2-7".
            App.address_order =
                    street.getText().toString() +
                            "-" +
                            building.getText().toString() +
                            "-" +
                            floor.getText().toString() +
                            "-" +
                            flat.getText().toString();


            App.city_order = city.getText().toString();

            App.state_order = state.getText().toString();


            UserUpdateRequest userUpdateRequest = new UserUpdateRequest();

            MetaDatum metaDatum;
            // CREATE NEW JSON ADDRESS
            for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
                if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                    addressModels = new ArrayList<>();

                    // Only the first value string is parsed, as a JSON array of objects that must
                    // have all eight keys read below.
                    if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                        String addressJson = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);

                        Log.e("EncodeAddress1", addressJson);


                        // A missing key or bad JSON throws JSONException, which is logged; objects
                        // parsed before the error stay in the list.
                        try {

                            JSONArray jsonArray = new JSONArray(addressJson);
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(k);

                                AddressModel addressModel = new AddressModel();

                                addressModel.setCity(jsonObject.getString("city"));
                                addressModel.setCoordinates(jsonObject.getString("coordinates"));
                                addressModel.setStreet(jsonObject.getString("street"));
                                addressModel.setBuilding(jsonObject.getString("building"));
                                addressModel.setDist(jsonObject.getString("dist"));
                                addressModel.setFloor(jsonObject.getString("floor"));
                                addressModel.setFlat(jsonObject.getString("flat"));

                                addressModel.setSelected(jsonObject.getBoolean("selected"));

                                addressModels.add(addressModel);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("checkJsonError", String.valueOf(e));
                        }
                    }
                }
            }

            // The new entry is built from the form fields; its coordinates are set after the older
            // entries are deselected.
            AddressModel addressModel = new AddressModel();
            addressModel.setCity(city.getText().toString());
            addressModel.setDist(state.getText().toString());
            addressModel.setBuilding(building.getText().toString());
            addressModel.setFloor(floor.getText().toString());
            addressModel.setFlat(flat.getText().toString());
            addressModel.setStreet(street.getText().toString());
            addressModel.setSelected(true);
            // App.defaultAddress refers to this same object, so the coordinates set further down
            // are visible through it as well.
            App.defaultAddress = addressModel;

            // Every older entry is cleared so the new address is the only one marked selected.
            for (int i = 0; i < addressModels.size(); i++) {
                if (addressModels.get(i).getSelected()) {
                    addressModels.get(i).setSelected(false);
                }
            }
            // e.g. lat "30.1" and _long "31.2" give "30.1,31.2".
            addressModel.setCoordinates(lat + "," + _long);

            addressModels.add(addressModel);

            // The in-memory user is changed at once, before the server answers.
            ModelController.getInstance().getModel().getUser().getBilling().setAddress1(App.address_order);
            ModelController.getInstance().getModel().getUser().getBilling().setCity(App.city_order);
            ModelController.getInstance().getModel().getUser().getBilling().setState(App.state_order);

            ModelController.getInstance().getModel().getUser().getShipping().setAddress1(App.address_order);
            ModelController.getInstance().getModel().getUser().getShipping().setCity(App.city_order);
            ModelController.getInstance().getModel().getUser().getShipping().setState(App.state_order);

            // END ADD NEW JSON ADDRESS

            Billing b = new Billing();
            // The request carries a new Billing with the same three values; shipping is changed
            // only in the local model.
            b.setAddress1(App.address_order);
            b.setCity(App.city_order);
            b.setState(App.state_order);
            userUpdateRequest.setBilling(b);
            metaDatum = new MetaDatum();

            // The whole list becomes one JSON string stored as the single value, matching the read
            // side, which parses value.get(0).
            String converted = new Gson().toJson(addressModels);
            ArrayList<String> a = new ArrayList<>();
            a.add(converted);
            metaDatum.setKey("user_addresses");
            metaDatum.setValue(a);

            //Add the new address to metadata
            // Stale "user_addresses" entries are dropped, so the one added below is the only one.
            ModelController.getInstance().getModel().getUser().removeMetaData("user_addresses");
            // The user's other metadata keys are sent as they are, together with the rebuilt
            // address entry.
            userUpdateRequest.setMetaData(ModelController.getInstance().getModel().getUser().getMetaData());
            userUpdateRequest.getMetaData().add(metaDatum);

            userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
            userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
            //Add the new address to API

            Model model = Model.getInstance();

            // This activity is passed as the IUserDataUpdateObserver that receives the update
            // result.
            new UserUpdateSubmitter(userUpdateRequest, model.getUser().getId().toString(), model.getWooCommerceUserToken(), this).execute();
        } else {
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }


    }

    @Override
    public void onUserUpdateStatusChange(boolean status) {
        general_loading.setVisibility(View.GONE);
        startActivity(new Intent(this, ChangeLocation.class));
        // App.addressContext is set to "checkout" before this activity finishes.
        App.addressContext = "checkout";
        finish();
    }

    /**
     * Does nothing until the map is ready; otherwise it animates to the point at zoom_value and
     * adds a 100x100 px marker, adding a new marker on every call.
     */
    public void moveMap(String lat, String longitude) {
        if (null != mMap) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(longitude)), zoom_value));
            LatLng addressLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(longitude));
            BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker);
            Bitmap b = bitmapdraw.getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, 100, 100, false);
            MarkerOptions markerOp = new MarkerOptions();
            markerOp.position(addressLatLng).icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            mMap.addMarker(markerOp);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; addressModels is filled only in onClick, so on
        // that first pass the size check skips the removal.
        if (getIntent().getExtras().getBoolean("address")) {
            if (addressModels.size() > 0) {
                // remove(int) drops the entry at the index given by the "position" extra, which
                // must lie within the list.
                addressModels.remove(getIntent().getExtras().getInt("position"));
            }
            Log.e("RemovePosition", "removed!");
            addressList = new ArrayList<>();
        }
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        moveMap(lat, _long);
        // Scrolling is off so the map only shows the chosen point; moving it goes through editMap.
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        editMap.setOnClickListener(view -> {
            // Set to true here, the opposite of the false set in onCreate, before MapVendors opens
            // and this screen finishes.
            App.editAddress = true;
            startActivity(new Intent(AddAddressCheckout.this, MapVendors.class));
            finish();
        });
    }
}
