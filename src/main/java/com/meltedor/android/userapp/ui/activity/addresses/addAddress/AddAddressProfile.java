/*
 * A form screen for adding a saved delivery address or editing one, shown above a small map
 * preview. In onCreate it fills the fields either from an AddressModel passed in the intent or
 * from a comma-separated "data" extra plus App.newLat and App.newLong, then marks that point on
 * the map. On submit it checks six fields and copies the combined address into App statics, and
 * into billing and shipping when App.addressContext is "checkout". It then rebuilds the address
 * list from the user's "user_addresses" metadata JSON, replaces or appends the entry, and sends it
 * with UserUpdateSubmitter. The result comes back through onUserUpdateStatusChange, which either
 * leaves for the profile screen or re-enables the button.
 */
package com.meltedor.android.userapp.ui.activity.addresses.addAddress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.google.gson.Gson;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Billing;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.Shipping;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.ui.activity.addresses.MapProfile;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressProfile extends AppCompatActivity implements View.OnClickListener, IUserDataUpdateObserver, OnMapReadyCallback {
    TextView btnShowMarket;
    EditText city, state, building, street, floor, flat;
    TextView editMap;
    /**
     * Holds the Gson JSON string that is sent as the value of the "user_addresses" metadata;
     * onUserUpdateStatusChange and onResume reset it so that a retry sends only one string.
     */
    ArrayList<String> addressList = new ArrayList<>();
    /**
     * Coordinates kept as text; an empty lat means no point is known yet, and moveMap parses both
     * with Double.parseDouble.
     */
    String lat = "", _long = "";
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Camera zoom that moveMap uses when it centers on the address.
     */
    float zoom_value = 18;
    View general_loading;
    ImageView loading_super;
    /**
     * Glide options for the loading GIF: a center crop with 16-pixel rounded corners, and only the
     * transformed resource is cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address_new_design);
        findViews();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddAddressProfile.this, ProfileFragment.class));
                finish();
            }
        });
        // Prefilling runs only when the user already has a billing address1; otherwise the form
        // starts empty. getExtras() is read unguarded here, so the intent must carry extras.
        if (
                ModelController.getInstance().getModel().getUser().getBilling() != null &&
                        ModelController.getInstance().getModel().getUser().getBilling().getAddress1() != null

        ) {
            // A true "address" extra means edit mode, and the address being edited arrives as the
            // serializable "addressModel" extra.
            if (getIntent().getExtras().getBoolean("address")) {
                AddressModel addressModel = (AddressModel) getIntent().getSerializableExtra("addressModel");
                Log.e("checkEdit1", addressModel.getBuilding());
                city.setText(addressModel.getCity());
                findViewById(R.id.title_street).setVisibility(View.VISIBLE);
                findViewById(R.id.title_district).setVisibility(View.VISIBLE);
                // Coordinates are stored as "lat,long"; for example "24.7,46.6" splits into two
                // parts and fills lat and _long. A value with no comma leaves both empty, and the
                // map is not moved.
                if (addressModel.getCoordinates().split(",").length > 1) {
                    String[] lat_long = addressModel.getCoordinates().split(",");
                    lat = lat_long[0];
                    _long = lat_long[1];

                    // moveMap does nothing until the map is ready, so onMapReady replays the
                    // stored lat and _long later.
                    moveMap(lat, _long);
                }
                state.setText(addressModel.getDist());
                street.setText(addressModel.getStreet());
                building.setText(addressModel.getBuilding());
                floor.setText(addressModel.getFloor());
                flat.setText(addressModel.getFlat());

            } else {
                // For a new address the dialog is shown, and the point is taken from App.newLat
                // and App.newLong.
                new AlertDialog.Builder(AddAddressProfile.this)
                        .setTitle(R.string.confirm_address)
                        .setMessage(R.string.invalid_address)
                        .setNegativeButton(R.string.close, (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
                lat = String.valueOf(App.newLat);
                _long = String.valueOf(App.newLong);

                moveMap(lat, _long);

                if (!getIntent().getExtras().getString("data").isEmpty()) {
                    // Worked example: data "a,b,c,d,e" has 5 parts, so the city is part 3 ("d").
                    // The loop skips part 2 ("c") and then stops appending, so the street becomes
                    // "a,b". With only one part, the city is left empty.
                    String[] localeData = getIntent().getExtras().getString("data").split(",");
                    if (localeData.length > 1) {
                        city.setText(localeData[localeData.length - 2]);
                    }
                    findViewById(R.id.title_district).setVisibility(View.VISIBLE);
                    // The district field gets a fixed placeholder text that the user is expected
                    // to overwrite.
                    state.setText("حي");
                    street.setText("");
                    // Parts before the third from last make up the street
                    Boolean breakLoop = false;
                    for (int i = 0; i < localeData.length; i++) {
                        if (i != (localeData.length - 3)) {
                            if (!breakLoop) {
                                if (!street.getText().toString().isEmpty()) {
                                    street.setText(street.getText().toString() + "," + localeData[i].replace("-", ","));
                                } else {
                                    // The first part added to the street also has Arabic commas
                                    // turned into plain commas; later parts only have their
                                    // hyphens converted.
                                    street.setText(localeData[i].replace("-", ",").replace("،", ","));
                                }
                                findViewById(R.id.title_street).setVisibility(View.VISIBLE);
                            }
                        } else {
                            breakLoop = true;
                        }
                    }
                }
            }
        }
        btnShowMarket = findViewById(R.id.add_new_address);
        btnShowMarket.setOnClickListener(this);

    }

    /**
     * Binds the form views and starts loading the map asynchronously, so onMapReady runs later. It
     * also hides the loading overlay and loads its animated GIF.
     */
    public void findViews() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.addressMap);
        mapFragment.getMapAsync(this);
        editMap = findViewById(R.id.editMap);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.addnewaddress));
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
    }

    /**
     * Handles the add button. It validates the form, builds the updated address list and submits
     * it, keeping the button disabled until the request finishes.
     */
    @Override
    public void onClick(View v) {
        // The button is disabled to block a second submit, and it is enabled again only when
        // validation fails or the update reports failure.
        btnShowMarket.setClickable(false);
        general_loading.setVisibility(View.VISIBLE);
        // Every check runs rather than stopping at the first one, so all empty fields show an
        // error at once; each failure also hides the overlay that was just shown.
        if (city.getText().toString().trim().isEmpty()) {
            city.setError(getResources().getString(R.string.city));
            general_loading.setVisibility(View.GONE);
        }
        if (state.getText().toString().trim().isEmpty()) {
            state.setError(getResources().getString(R.string.district));
            general_loading.setVisibility(View.GONE);
        }
        if (building.getText().toString().trim().isEmpty()) {
            building.setError(getResources().getString(R.string.building));
            general_loading.setVisibility(View.GONE);
        }
        if (street.getText().toString().trim().isEmpty()) {
            street.setError(getResources().getString(R.string.street));
            general_loading.setVisibility(View.GONE);
        }
        if (flat.getText().toString().trim().isEmpty()) {
            flat.setError(getResources().getString(R.string.flat));
            general_loading.setVisibility(View.GONE);
        }
        if (floor.getText().toString().trim().isEmpty()) {
            floor.setError(getResources().getString(R.string.floor));
            general_loading.setVisibility(View.GONE);
        }
        if (
                !city.getText().toString().trim().isEmpty() &&
                        !state.getText().toString().trim().isEmpty() &&
                        !building.getText().toString().trim().isEmpty() &&
                        !street.getText().toString().trim().isEmpty() &&
                        !flat.getText().toString().trim().isEmpty() &&
                        !floor.getText().toString().trim().isEmpty()
        ) {
            // Builds the order address from its parts; for example street "Main", building "5",
            // floor "2" and flat "7" give "Main-5-2-7".
            App.address_order = street.getText().toString() + "-" + building.getText().toString() + "-" + floor.getText().toString() + "-" + flat.getText().toString();
            App.city_order = city.getText().toString();
            App.state_order = state.getText().toString();
            Log.e("check_address", " dd  " + App.city_order + "-" + App.state_order + "-" + App.address_order);


            // When the form was opened from checkout, the new address becomes the billing and
            // shipping address straight away, whatever its selected flag turns out to be.
            if (App.addressContext.equals("checkout")) {
                ModelController.getInstance().getModel().getUser().getBilling().setAddress1(App.address_order);
                ModelController.getInstance().getModel().getUser().getBilling().setCity(App.city_order);
                ModelController.getInstance().getModel().getUser().getBilling().setState(App.state_order);
                ModelController.getInstance().getModel().getUser().getShipping().setAddress1(App.address_order);
                ModelController.getInstance().getModel().getUser().getShipping().setCity(App.city_order);
                ModelController.getInstance().getModel().getUser().getShipping().setState(App.state_order);

            }
            UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
            // Looks for the "user_addresses" entry, whose first value is a JSON array string of
            // address objects. Each object must have every key read below, or getString or
            // getBoolean throws. A JSONException is logged, and the objects parsed before the
            // error stay in the list.
            for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
                if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                    // The list is recreated when the key is found, so addresses parsed on an
                    // earlier submit are not counted twice.
                    addressModels = new ArrayList<>();
                    if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                        String encodeAddress = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
                        Log.e("EncodeAddress1", encodeAddress);

                        try {
                            JSONArray jsonArray = new JSONArray(encodeAddress);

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
            Billing billing = ModelController.getInstance().getModel().getUser().getBilling();
            Shipping shipping = ModelController.getInstance().getModel().getUser().getShipping();
            AddressModel addressModel = new AddressModel();
            addressModel.setCity(city.getText().toString());
            addressModel.setDist(state.getText().toString());
            addressModel.setBuilding(building.getText().toString());
            addressModel.setFloor(floor.getText().toString());
            addressModel.setFlat(flat.getText().toString());
            addressModel.setStreet(street.getText().toString());

            // The first saved address is marked selected and becomes App.defaultAddress.
            if (addressModels.size() == 0) {
                addressModel.setSelected(true);
                App.defaultAddress = addressModel;


            } else {
                // When editing, the new entry keeps the selected flag of the address it replaces.
                // If that address was selected, billing and shipping are updated to match.
                if (getIntent().getExtras().getBoolean("address")) {
                    AddressModel addressModel_edit = (AddressModel) getIntent().getSerializableExtra("addressModel");
                    if (addressModel_edit.getSelected()) {
                        addressModel.setSelected(true);
                        billing.setAddress1(App.address_order);
                        billing.setCity(App.city_order);
                        billing.setState(App.state_order);
                        shipping.setAddress1(App.address_order);
                        shipping.setCity(App.city_order);
                        shipping.setState(App.state_order);
                    } else {
                        addressModel.setSelected(false);
                    }
                } else {
                    addressModel.setSelected(false);

                }

            }
            // If no point was set during prefilling, the coordinates fall back to App.newLat and
            // App.newLong.
            if (!lat.isEmpty()) {
                addressModel.setCoordinates(lat + "," + _long);
            } else {
                lat = String.valueOf(App.newLat);
                _long = String.valueOf(App.newLong);
                Log.e("checkLatLng", lat + "," + _long);
                addressModel.setCoordinates(lat + "," + _long);

            }


            // When editing, the old entry at the "position" extra is removed and the new one is
            // appended, so the edited address moves to the end of the list.
            if (getIntent().getExtras().getBoolean("address")) {
                if (addressModels.size() > 0) {
                    addressModels.remove(getIntent().getExtras().getInt("position"));
                }
            }
            addressModels.add(addressModel);
            // The whole list is serialized as a single JSON array string, the same form that the
            // parsing above reads back.
            Gson gson = new Gson();
            String json = gson.toJson(addressModels);

            MetaDatum metaDatum = new MetaDatum();
            metaDatum.setKey("user_addresses");

            addressList.add(json);
            metaDatum.setValue(addressList);
            // Stale "user_addresses" entries are dropped, so the one added below is the only one.
            ModelController.getInstance().getModel().getUser().removeMetaData("user_addresses");
            // The request carries the user's other metadata with the new "user_addresses" entry
            // appended after it.
            userUpdateRequest.setMetaData(ModelController.getInstance().getModel().getUser().getMetaData());

            userUpdateRequest.getMetaData().add(metaDatum);

            userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
            userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());
            Model model = Model.getInstance();
            // The submitter receives this activity as its observer, and the outcome arrives in
            // onUserUpdateStatusChange.
            UserUpdateSubmitter userUpdateSubmitter = new UserUpdateSubmitter(userUpdateRequest, model.getUser().getId().toString(), model.getWooCommerceUserToken(), this);
            userUpdateSubmitter.execute();

        } else {
            // Validation failed, so the overlay is hidden and the button accepts taps again.
            general_loading.setVisibility(View.GONE);
            btnShowMarket.setClickable(true);


        }
    }

    /**
     * Receives the result of the update. On failure it clears the pending JSON and re-enables the
     * button; on success it opens the profile screen and closes this one.
     */
    @Override
    public void onUserUpdateStatusChange(boolean updated) {
        general_loading.setVisibility(View.GONE);
        if (!updated) {
            addressList = new ArrayList<>();
            btnShowMarket.setClickable(true);
            return;
        }
        startActivity(new Intent(AddAddressProfile.this, ProfileFragment.class));
        finish();
    }

    /**
     * Centers the camera on the point at zoom_value and adds a marker. It does nothing while the
     * map is not ready, and text that is not a number makes parseDouble throw. Each call adds one
     * more marker.
     */
    public void moveMap(String lat, String _long) {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat),
                    Double.parseDouble(_long)), zoom_value));
            LatLng latLng_ = new LatLng(Double.parseDouble(lat), Double.parseDouble(_long));
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker);
            // The cast requires R.drawable.marker to be a BitmapDrawable. The icon is then scaled
            // to 100 by 100 pixels.
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng_).icon(BitmapDescriptorFactory.fromBitmap(scaledBmp));
            mMap.addMarker(markerOptions);
        }
    }

    /**
     * In edit mode, removes the entry at "position" and clears the pending JSON. The removal only
     * acts once onClick has filled addressModels, since the list starts empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getExtras().getBoolean("address")) {
            if (addressModels.size() > 0) {
                addressModels.remove(getIntent().getExtras().getInt("position"));
            }
            Log.e("RemovePosition", "removed!");
            addressList = new ArrayList<>();
        }
    }

    /**
     * Back goes to the profile screen through an explicit intent rather than the default back
     * navigation.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(AddAddressProfile.this, ProfileFragment.class));
        finish();
        Log.e("checkIntent","fromProfile");
    }

    /**
     * The user's saved addresses as parsed from metadata; onClick rebuilds it before each submit.
     */
    ArrayList<AddressModel> addressModels = new ArrayList<>();

    /**
     * Stores the map and replays any point set during onCreate. Scrolling is turned off so the map
     * only serves as a preview, and editMap opens MapProfile to change the point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (!lat.isEmpty() && !_long.isEmpty()) {
            moveMap(lat, _long);
        }
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        editMap.setOnClickListener(view -> {
            startActivity(new Intent(AddAddressProfile.this, MapProfile.class));
        });
    }
}
