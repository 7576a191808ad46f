/*
 * A checkout map screen where the user picks a delivery point by moving the camera under a fixed
 * marker. When the map is ready it asks for location permission, centers on the device's location
 * and connects a Places autocomplete that moves the camera. Each time the camera stops, the center
 * is reverse-geocoded into Arabic address text and, if the selected market has an encoded shape,
 * tested against that delivery area. A camera move hides the address panel until the camera
 * settles again. "Deliver here" passes the latest geocoder results and coordinates to
 * AddAddressCheckout.
 */
package com.meltedor.android.userapp.ui.activity.addresses.addAddress;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.maps.android.PolyUtil;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddCheckoutMap extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * addressAr holds the first address line of the latest geocode result, and global_address
     * keeps a copy of it.
     */
    public String addressAr = "";
    public String addressEn = "";
    float zoom_value = 18;
    String global_address = "";
    AddressModel editAddress = new AddressModel();
    View general_loading;
    ImageView loading_super;
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    private AutocompleteSupportFragment autocompleteFragment;
    private ImageView back;
    private TextView deliver_here;
    private ConstraintLayout addressCon;
    private ImageView mapMarker, myLocation;
    private GoogleMap mMap;
    private TextView addressTxt, zoomIn;
    /**
     * The starting point until a location fix or a camera stop replaces it; both lat and _long are
     * kept as floats.
     */
    private float lat = 31.266531f;
    private float _long = 32.2812f;
    private Locale localeEn = new Locale("en");
    private Locale localeAr = new Locale("ar");
    /**
     * Results of the latest reverse geocode; the value is null after an IOException and empty when
     * nothing was found, and in both cases "deliver here" ignores taps.
     */
    List<Address> addressesAr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_screen);
        viewsInitialize();
        mapFragments();
    }

    private void viewsInitialize() {
        // Places must be set up before the autocomplete fragment is used, and the check stops it
        // from being set up twice.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.api_key), Locale.US);
        }

        addressCon = findViewById(R.id.address_con);
        addressTxt = findViewById(R.id.textView37);
        mapMarker = findViewById(R.id.imageView11);
        zoomIn = findViewById(R.id.zoomIn);
        back = findViewById(R.id.imageView13);
        myLocation = findViewById(R.id.my_location);
        deliver_here = findViewById(R.id.deliver_here);
        myLocation.setOnClickListener(view -> {
            getLocation(AddCheckoutMap.this);

        });
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        // The loading overlay stays visible until onMapReady hides it.
        general_loading.setVisibility(View.VISIBLE);
        loading_super = findViewById(R.id.general_loading);
        deliver_here.setClickable(true);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        deliver_here.setOnClickListener(view -> {
            // The form reads the first address, so the tap is ignored until one is found for
            // the current point.
            if (addressesAr == null || addressesAr.isEmpty()) return;
            Intent intent = new Intent(AddCheckoutMap.this, AddAddressCheckout.class);
            // This is the list from the most recent getAddress call.
            intent.putExtra("result", (Serializable) addressesAr);
            // The coordinates are passed as text, formatted from the floats.
            intent.putExtra("lat", String.valueOf(lat));
            intent.putExtra("long", String.valueOf(_long));
            startActivity(intent);
            finish();
        });
        back.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Finds the map fragment and requests the map asynchronously; onMapReady receives it.
     */
    private void mapFragments() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapEntrance);
        mapFragment.getMapAsync(this);


    }


    /**
     * Configures the screen once the map is ready: location, autocomplete and the camera
     * listeners.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        general_loading.setVisibility(View.GONE);
        boolean enabled = isGPSEnabled(AddCheckoutMap.this);

        // The location steps run only when the GPS provider is on. Without permission, request
        // code 1 is used, and onRequestPermissionsResult then fetches the location. With
        // permission already granted, the location is fetched directly.
        if (enabled) {
            if (ContextCompat.checkSelfPermission(AddCheckoutMap.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(AddCheckoutMap.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }

            } else {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                ActivityCompat.requestPermissions(AddCheckoutMap.this, new String[]{

                        Manifest.permission.ACCESS_FINE_LOCATION}, 22);
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    getLocation(AddCheckoutMap.this);
                }
            }
        }

        // Initialize the AutocompleteSupportFragment.

        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // Either camera change ends in a camera stop, which geocodes the new place and
                // checks it against the area.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoom_value));
            }


            @Override
            public void onError(@NonNull Status status) {
                Log.e("An error occurred: ", String.valueOf(status));
            }
        });
        // Runs when the camera stops. It stores the center as the chosen point, geocodes it and
        // updates the panel.
        mMap.setOnCameraIdleListener(() -> {
            addressCon.setVisibility(View.VISIBLE);
            mapMarker.setAlpha(1f);

            lat = (float) mMap.getCameraPosition().target.latitude;
            _long = (float) mMap.getCameraPosition().target.longitude;
            try {
                // The Geocoder call runs synchronously on this thread. An IOException clears
                // addressesAr, which blocks "deliver here" until a later stop succeeds.
                getAddress(lat, _long);
                Log.e("coordination", lat + "-" + _long);
            } catch (IOException e) {
                addressesAr = null;
                e.printStackTrace();
            }

            // Below zoom 15 the panel is hidden and a prompt to zoom in is shown. The area check
            // below runs afterwards and can override this: for example at zoom 13 a point inside
            // the shape shows the panel again.
            if (mMap.getCameraPosition().zoom < 15
            ) {
                zoomIn.setText(getResources().getString(R.string.please_zoom_in_to_get_address_accurately));
                zoomIn.setVisibility(View.VISIBLE);
                addressCon.setVisibility(View.GONE);
            } else {
                zoomIn.setVisibility(View.GONE);
                addressCon.setVisibility(View.VISIBLE);

            }
            // Draw the market's delivery area and check whether the camera target lies inside it
            if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                // The market shape is an encoded polyline string; PolyUtil.decode turns it into
                // points, which are drawn in red at width 10 and used for the area test.
                List<LatLng> polyShape = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                mMap.addPolyline(new PolylineOptions()
                        .clickable(true)
                        .addAll(polyShape)
                        .color(Color.RED)
                        .width(10)
                        .geodesic(true));
                // Inside the area the marker gets its normal icon and the panel is shown; outside
                // it the marker is dark and an out-of-area message replaces the panel.
                if (PolyUtil.containsLocation(new LatLng(lat, _long), polyShape, true)) {
                    mapMarker.setImageResource(R.drawable.ic_marker);
                    zoomIn.setVisibility(View.GONE);
                    Log.e("checkMap", "inside");
                    addressCon.setVisibility(View.VISIBLE);
                } else {
                    mapMarker.setImageResource(R.drawable.ic_marker_dark);
                    Log.e("checkMap", "outside");
                    zoomIn.setVisibility(View.VISIBLE);
                    zoomIn.setText(R.string.outside_area);
                    addressCon.setVisibility(View.GONE);
                }
            }

        });
        // When the camera starts to move, the panel is hidden and the marker is dimmed to half
        // opacity; the idle listener restores both.
        mMap.setOnCameraMoveStartedListener(
                i -> {
                    addressCon.setVisibility(View.GONE);
                    mapMarker.setAlpha(.5F);

                });

    }

    /**
     * Reports whether the GPS location provider is turned on.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Requests a single location fix and stores it as the chosen point. If the map is ready it
     * turns on the zoom and my-location buttons and animates there; when the camera stops, the
     * point is geocoded.
     */
    public void getLocation(Context mContext) {
        SingleShotLocationProvider.requestCurrentLocation(mContext,
                coordinates -> {
                    lat = (float) coordinates.latitude;
                    _long = (float) coordinates.longitude;
                    if (mMap != null) {
                        Log.e("mapEnabled", "location Ready here ");
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().isMyLocationButtonEnabled();
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);

                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
                                _long), zoom_value));
                        general_loading.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * Reverse-geocodes one result with the Arabic locale. Text is updated only when a result
     * exists, so with no result the old text stays but addressesAr is empty, which still blocks
     * "deliver here".
     */
    private void getAddress(float lat, float _long) throws IOException {
        Geocoder geocoderEn = new Geocoder(this, localeAr);
        addressesAr = geocoderEn.getFromLocation(lat, _long, 1);
        if (addressesAr != null && addressesAr.size() > 0) {
            addressAr = addressesAr.get(0).getAddressLine(0);
            addressTxt.setText(addressAr);
            global_address = addressAr;

        }
    }

    /**
     * Only request code 1 with the permission granted leads to a location fetch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation(AddCheckoutMap.this);
        }
    }

    /**
     * Forwards activity results to the autocomplete fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        autocompleteFragment.onActivityResult(requestCode, resultCode, data);
    }
}
