/*
 * Lets the user edit one saved delivery address and write the updated address list back to the
 * user profile. The address arrives as the "editAddress" intent extra. Its fields fill the form,
 * and its "lat,long" coordinates string seeds lat and _long, which the map preview shows as a
 * marker. Tapping the map opens EditMapCheckout for a result, and the point and geocoded address
 * it returns overwrite the coordinates and the city, district and street fields. Submitting checks
 * the six fields, rebuilds the "user_addresses" metadata JSON with the edited entry and sends it
 * through UserUpdateSubmitter. This activity gets the outcome as the update observer and closes on
 * success.
 */
package com.meltedor.android.userapp.ui.activity.addresses.editAddress;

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
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressProfile extends AppCompatActivity implements IUserDataUpdateObserver, OnMapReadyCallback {

    EditText city, state, street, building, floor, flat;
    TextView btnShowMarket, editMap;
    /**
     * Replaced in findViews by the intent extra. These original values, not the edited form, are
     * later used to find the matching stored entry.
     */
    AddressModel editAddress = new AddressModel();
    View general_loading;
    ArrayList<String> addressList = new ArrayList<>();
    /**
     * Latitude and longitude kept as strings: first from the stored coordinates, then from the map
     * picker's result. Submit joins them as "lat,long".
     */
    String lat = "", _long = "";
    List<Address> addressesAr;
    /**
     * Camera zoom used each time moveMap centers the preview.
     */
    float zoom_value = 18f;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    ImageView loading_super;
    /**
     * Glide options for the animated loading image: centre-cropped with 16-pixel rounded corners,
     * and the decoded resource cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Stored addresses parsed from the "user_addresses" metadata during submit and rebuilt on each
     * submit.
     */
    ArrayList<AddressModel> addressModels = new ArrayList<>();





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the add-address design; findViews retitles it and its button for editing.
        setContentView(R.layout.add_new_address_new_design);

        findViews();
        fillViews();
    }

    public void findViews() {
        btnShowMarket = findViewById(R.id.add_new_address);
        btnShowMarket.setText(getString(R.string.edit_your_address));
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.edit_your_address));
        city = findViewById(R.id.city);
        state = findViewById(R.id.district);
        building = findViewById(R.id.building);
        street = findViewById(R.id.street);
        floor = findViewById(R.id.floor);
        editMap = findViewById(R.id.editMap);
        flat = findViewById(R.id.flat);

        general_loading = findViewById(R.id.show_loading2);
        general_loading.setVisibility(View.GONE);

        loading_super = findViewById(R.id.general_loading);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);

        // Cast without a check. fillViews reads this object right after, so the caller must supply
        // the extra.
        editAddress = (AddressModel) getIntent().getSerializableExtra("editAddress");

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.addressMap);

        // The map arrives later in onMapReady, which draws the marker from lat and _long.
        mapFragment.getMapAsync(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Submit handler; the back button above finishes without saving.
        btnShowMarket.setOnClickListener(this::onClick);


    }

    public void fillViews() {
        city.setText(editAddress.getCity());
        state.setText(editAddress.getDist());
        street.setText(editAddress.getStreet());
        building.setText(editAddress.getBuilding());
        floor.setText(editAddress.getFloor());
        flat.setText(editAddress.getFlat());
        // Coordinates are stored as "lat,long". For "30.05,31.23", lat becomes "30.05" and _long
        // "31.23"; both stay unparsed text until moveMap parses them.
        String[] latAndLong = editAddress.getCoordinates().split(",");
        lat = latAndLong[0];
        _long = latAndLong[1];


    }

    public void moveMap(String lat, String _long) {

        // Before the map is ready this does nothing; onMapReady calls it again with the stored
        // values.
        if (mMap != null) {

            // Clearing first keeps a single marker when the point changes after a picker result.
            mMap.clear();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(_long)), zoom_value));

            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(_long));
            BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker);
            Bitmap b = bitmapdraw.getBitmap();
            // The marker drawable is scaled to 100 by 100 pixels, without filtering, before it
            // becomes the icon.
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, 100, 100, false);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

            mMap.addMarker(markerOptions);

        }
    }

    /**
     * Validates the form, then builds and sends the profile update. The button is disabled and the
     * loader shown at once, so a second tap cannot start another request. Each empty field resets
     * both, and onUserUpdateStatusChange handles them after the request.
     */
    public void onClick(View view) {
        Model model_inst;
        model_inst = Model.getInstance();
        Log.e("checkCLick", "clicked");
        btnShowMarket.setClickable(false);
        general_loading.setVisibility(View.VISIBLE);


        // Each field is checked on its own, so every empty field shows its error at the same time.
        // The combined check below repeats the tests to decide whether to submit.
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
        if (!city.getText().toString().trim().isEmpty() && !state.getText().toString().trim().isEmpty() && !building.getText().toString().trim().isEmpty() && !street.getText().toString().trim().isEmpty()) {
            if (!flat.getText().toString().trim().isEmpty() && !floor.getText().toString().trim().isEmpty()) {
                // The one-line address joins street, building, floor and flat with hyphens, e.g.
                // "Main-12-3-7". It is copied, with city and district, into both billing and
                // shipping.
                App.address_order = street.getText().toString() + "-" + building.getText().toString() + "-" + floor.getText().toString() + "-" + flat.getText().toString();
                App.city_order = city.getText().toString();
                App.state_order = state.getText().toString();
                ModelController.getInstance().getModel().getUser().getBilling().setAddress1(App.address_order);
                ModelController.getInstance().getModel().getUser().getBilling().setCity(App.city_order);
                ModelController.getInstance().getModel().getUser().getBilling().setState(App.state_order);

                ModelController.getInstance().getModel().getUser().getShipping().setAddress1(App.address_order);
                ModelController.getInstance().getModel().getUser().getShipping().setCity(App.city_order);
                ModelController.getInstance().getModel().getUser().getShipping().setState(App.state_order);
                UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
                // Looks for the "user_addresses" metadata entry. Only the first string in its
                // value list is read, and it holds a JSON array of address objects.
                for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
                    if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                        // Reset for each matching entry, so if several entries share the key, only
                        // the last one's addresses are kept.
                        addressModels = new ArrayList<>();
                        if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                            String serializedValues = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
                            try {
                                JSONArray questionList = new JSONArray(serializedValues);

                                for (int index = 0; index < questionList.length(); index++) {
                                    JSONObject questionJSON = questionList.getJSONObject(index);
                                    AddressModel addressModel = new AddressModel();
                                    // getString and getBoolean throw when a key is missing. The
                                    // loop then stops, and only the entries read before it are
                                    // kept.
                                    addressModel.setCity(questionJSON.getString("city"));
                                    addressModel.setCoordinates(questionJSON.getString("coordinates"));
                                    addressModel.setStreet(questionJSON.getString("street"));
                                    addressModel.setBuilding(questionJSON.getString("building"));
                                    addressModel.setDist(questionJSON.getString("dist"));
                                    addressModel.setFloor(questionJSON.getString("floor"));
                                    addressModel.setFlat(questionJSON.getString("flat"));
                                    addressModel.setSelected(questionJSON.getBoolean("selected"));
                                    addressModels.add(addressModel);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("checkJsonError", String.valueOf(e));
                            }
                        }
                    }
                }

                // The edited address replaces its stored entry, or is appended when none matches,
                // and is marked selected. The other parsed entries are kept as they were read,
                // including their selected flags.
                int editIndex = -1;
                // Compared against editAddress as received, because the form may have changed
                // every field. For example, a stored entry equal to it in all seven fields at
                // index 2 gives editIndex 2.
                for (int j = 0; j < addressModels.size(); j++) {
                    if (isSameAddress(addressModels.get(j), editAddress)) {
                        editIndex = j;
                        break;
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
                // Published app-wide as the default address before the request has finished.
                App.defaultAddress = addressModel;

                // When lat is empty, the app-wide App.newLat and App.newLong are used instead.
                if (lat.isEmpty()) {
                    lat = String.valueOf(App.newLat);
                    _long = String.valueOf(App.newLong);
                }

                addressModel.setCoordinates(lat + "," + _long);

                if (editIndex >= 0) {
                    addressModels.set(editIndex, addressModel);
                } else {
                    addressModels.add(addressModel);
                }
                Log.e("EncodeAddress", addressModels.size() + "");
                Gson gson = new Gson();

                // Gson writes the whole list as one JSON array string, which becomes the new
                // metadata value.
                String s = gson.toJson(addressModels);
                Log.e("EncodeAddress", s + " " + addressModels.size());

                MetaDatum metaDatum = new MetaDatum();
                metaDatum.setKey("user_addresses");
                addressList.add(s);
                metaDatum.setValue(addressList);

                // Stale "user_addresses" entries are dropped, so the one added below is the only one.
                ModelController.getInstance().getModel().getUser().removeMetaData("user_addresses");
                // The request carries the user's current metadata plus the new entry, with the
                // first and last name copied unchanged.
                userUpdateRequest.setMetaData(ModelController.getInstance().getModel().getUser().getMetaData());
                userUpdateRequest.getMetaData().add(metaDatum);
                userUpdateRequest.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
                userUpdateRequest.setLastName(ModelController.getInstance().getModel().getUser().getLastName());

                // Runs with the user's id and store token, with this activity passed as the
                // observer; the result comes back through onUserUpdateStatusChange.
                new UserUpdateSubmitter(userUpdateRequest, model_inst.getUser().getId().toString(), model_inst.getWooCommerceUserToken(), this).execute();
            } else {
                btnShowMarket.setClickable(true);
                general_loading.setVisibility(View.GONE);
            }
        } else {
            btnShowMarket.setClickable(true);
            general_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Two addresses match only when all seven string fields are equal; Objects.equals lets null
     * match null. The selected flag is not compared.
     */
    private boolean isSameAddress(AddressModel a, AddressModel b) {
        return Objects.equals(a.getCity(), b.getCity()) && Objects.equals(a.getDist(), b.getDist())
                && Objects.equals(a.getStreet(), b.getStreet()) && Objects.equals(a.getBuilding(), b.getBuilding())
                && Objects.equals(a.getFloor(), b.getFloor()) && Objects.equals(a.getFlat(), b.getFlat())
                && Objects.equals(a.getCoordinates(), b.getCoordinates());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        moveMap(lat, _long);
        // The preview cannot be panned; the point changes only through the picker opened below.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);

        // Set only once the map exists. The picker receives the original editAddress to center on.
        editMap.setOnClickListener(view -> {

            Intent in = new Intent((EditAddressProfile.this), EditMapCheckout.class);
            in.putExtra("editAddress", editAddress);
            // Request code 1 is the code onActivityResult checks.
            startActivityForResult(in, 1);
        });
    }

    @Override
    public void onUserUpdateStatusChange(boolean status) {
        general_loading.setVisibility(View.GONE);
        if (status) {
            finish();
        } else {
            btnShowMarket.setClickable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The picker returns the geocoder results as a serializable list, plus lat and
                // long as decimal strings.
                addressesAr = (List<Address>) data.getSerializableExtra("result");
                lat = data.getExtras().getString("lat");
                _long = data.getExtras().getString("long");
                Log.e("checkCoo", lat + " + " + _long);

                moveMap(lat, _long);
                // The geocoder may have found no address for the chosen point
                if (addressesAr != null && !addressesAr.isEmpty()) {
                    city.setText(addressesAr.get(0).getAdminArea());
                    state.setText(addressesAr.get(0).getSubAdminArea());
                    street.setText(addressesAr.get(0).getThoroughfare());
                }
                // Requesting the map again reruns onMapReady, which redraws the marker at the new
                // point and sets the map tap listener again.
                mapFragment.getMapAsync(this);

            }
        }
    }
}
