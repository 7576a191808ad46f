/*
 * Lets the user move a map pin to choose a new point for an edited address and sends that point
 * back to the caller. The map opens on the saved address's coordinates. Each time the camera
 * stops, the pin's centre is turned into an Arabic address line and checked against the selected
 * store's delivery polygon. The "deliver here" button returns the last geocoded address list and
 * the last centre latitude and longitude as strings. Moving the camera dims the pin and hides the
 * address card until the next stop, and the location button recentres the map on a single GPS fix.
 */
package com.meltedor.android.userapp.ui.activity.addresses.editAddress;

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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EditMapProfile extends AppCompatActivity implements OnMapReadyCallback{
    private GoogleMap mMap;
    private TextView addressTxt;
    private ImageView mapMarker;
    private  TextView zoomIn;
    private ConstraintLayout addressCon;
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Holds the last Arabic address line from getAddress, which also copies it into global_address
     * and the address text.
     */
    public String addressAr ="", addressEn="";
    private ImageView back;
    private TextView deliver_here;
    /**
     * Zoom used for every camera animation on this screen; 18 is above the 15 threshold below
     * which the address card gives way to a zoom-in prompt.
     */
    float zoom_value = 18;
    ImageView loading_super;
    String global_address = "";
    AddressModel editAddress = new AddressModel();
    private ImageView myLocation;
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Current pin centre, overwritten on each camera idle and each GPS fix, and returned by
     * "deliver here"; stored as float, so incoming double coordinates lose precision.
     */
    private float lat = 31.266531f ,_long = 32.2812f;
    View general_loading;
    /**
     * Only localeAr is passed to the Geocoder.
     */
    private Locale localeEn  ,localeAr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_screen);
        localeEn = new Locale("en");
        localeAr = new Locale("ar");
        // Views and the edited address are set up before the map is requested, since onMapReady
        // reads editAddress, general_loading and the other views.
        viewsInitialize();
        mapFragments();
    }

    private void viewsInitialize() {
        // Places has to be initialised before the autocomplete fragment is used; the check skips
        // initialising it a second time.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(),getString(R.string.api_key), Locale.US);
        }
        // The address being edited, passed by the caller as a Serializable extra; its coordinates
        // set the starting camera in onMapReady.
        editAddress = (AddressModel) getIntent().getSerializableExtra("editAddress");
        addressCon = findViewById(R.id.address_con);
        addressTxt = findViewById(R.id.textView37);
        mapMarker = findViewById(R.id.imageView11);
        zoomIn = findViewById(R.id.zoomIn);
        back = findViewById(R.id.imageView13);
        myLocation = findViewById(R.id.my_location);
        deliver_here = findViewById(R.id.deliver_here);
        myLocation.setOnClickListener(v->{
            getLocation(EditMapProfile.this);
        });
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        // The loading overlay starts visible and is hidden only in onMapReady after the camera
        // moves, or in a GPS fix callback.
        general_loading.setVisibility(View.VISIBLE);
        loading_super = findViewById(R.id.general_loading);
        deliver_here.setClickable(true);
        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);
        // Tapping disables the button so a second tap cannot send another result, then returns
        // RESULT_OK with the address list from the last idle and lat/long as decimal strings, e.g.
        // 31.266531f becomes "31.266531".
        deliver_here.setOnClickListener(v->{
            general_loading.setVisibility(View.VISIBLE);
            deliver_here.setClickable(false);
                Log.e("checkLat", lat + " + " + _long);
                Intent i = new Intent();
                i.putExtra("result", (Serializable) addressesAr);
                i.putExtra("lat", String.valueOf(lat));
                i.putExtra("long", String.valueOf(_long));

                setResult(RESULT_OK,i);
                finish();
        });
        back.setOnClickListener(v->{
            finish();
        });
    }

    private void mapFragments() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.mapEntrance);
        mapFragment.getMapAsync(this);
    }

    /**
     * The camera is moved to the saved address only when GPS is on and fine location is already
     * granted; the place search and camera listeners are wired up in every case.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (isGPSEnabled(EditMapProfile.this)) {
                int val = ContextCompat.checkSelfPermission(EditMapProfile.this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Without the permission, a request is only made (API 23+) and the camera is not
                // moved in this call.
                if (val != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        ActivityCompat.requestPermissions(EditMapProfile.this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 1);
                    }
                } else {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    ActivityCompat.requestPermissions(EditMapProfile.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 22);
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        general_loading.setVisibility(View.VISIBLE);
                        // saved address coordinates as "lat,long"
                        String[] country = editAddress.getCoordinates().split(",");

                        mMap.getUiSettings().setZoomControlsEnabled(true);
                        mMap.getUiSettings().isMyLocationButtonEnabled();
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);
                        // With coordinates "31.2665,32.2812", country[0] and country[1] parse to
                        // latitude 31.2665 and longitude 32.2812, and the camera animates there at
                        // zoom 18.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(Double.parseDouble(country[0]),Double.parseDouble(country[1])),
                                zoom_value));
                        general_loading.setVisibility(View.GONE);
                    }
                }
            }



        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only ID, name and LatLng are requested, and onPlaceSelected uses only the LatLng.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // The camera centres at once, then animates to zoom 18 at the same point; the idle
                // that follows runs geocoding and the area check again.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoom_value));

            }
            @Override
            public void onError(Status status) {
                Log.e("An error occurred: ", String.valueOf(status));
            }
        });
        // The zoom check runs first and the polygon check after it. Inside a delivery area the
        // address card therefore shows even below zoom 15, and outside it the prompt shows the
        // outside-area text at any zoom.
        mMap.setOnCameraIdleListener(() -> {
            // when camera is stopped moving put pin again and visible
            addressCon.setVisibility(View.VISIBLE);
            mapMarker.setAlpha(1.00f);
            lat = (float) mMap.getCameraPosition().target.latitude;
            _long = (float) mMap.getCameraPosition().target.longitude;
            try {
                getAddress(lat, _long);
                Log.e("coordination",lat + "-"+_long);
            } catch (IOException e) {
                // An IOException from the Geocoder leaves an empty list, so "deliver here" returns
                // no address instead of the previous one.
                addressesAr = Collections.emptyList();
                e.printStackTrace();
            }
            // Example: at zoom 14.5 the zoom-in prompt shows and the card hides; at zoom 15 or
            // more the prompt hides.
            if (mMap.getCameraPosition().zoom < 15) {
                zoomIn.setText(getResources().getString(R.string.please_zoom_in_to_get_address_accurately));
                zoomIn.setVisibility(View.VISIBLE);
                addressCon.setVisibility(View.GONE);
            } else {
                zoomIn.setVisibility(View.GONE);
                addressCon.setVisibility(View.VISIBLE);
            }

            // App.SelectedSuperMarket has to be set before the first camera idle, because its map
            // shape is read here; an empty shape skips the area check.
            if(!App.SelectedSuperMarket.getMap_shape().isEmpty()){
                // Decodes the encoded polyline into its vertices, draws them in red, and tests the
                // pin centre against them geodesically.
                List<LatLng> decodePolyline = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                mMap.addPolyline(new PolylineOptions().clickable(true).addAll
                        (decodePolyline).color(Color.RED).width(10).geodesic(true));
                LatLng latlng = new LatLng(lat, _long);
                if(PolyUtil.containsLocation(latlng, decodePolyline, true)) {
                    mapMarker.setImageResource(R.drawable.ic_marker);
                    zoomIn.setVisibility(View.GONE);
                    Log.e("checkMap", "inside");
                    addressCon.setVisibility(View.VISIBLE);
                }else{
                    mapMarker.setImageResource(R.drawable.ic_marker_dark);
                    Log.e("checkMap", "outside");
                    zoomIn.setVisibility(View.VISIBLE);
                    zoomIn.setText(R.string.outside_area);
                    addressCon.setVisibility(View.GONE);
                }
            }
        });
        // when camera is moving hide pin and set view invisible
        mMap.setOnCameraMoveStartedListener(i -> {
            addressCon.setVisibility(View.GONE);
            mapMarker.setAlpha(0.5f);
        });

    }

    /**
     * Only the GPS provider counts, so a device using network location alone is reported as off.
     */
    public boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks SingleShotLocationProvider for one fix. The callback stores it as the pin centre and,
     * if the map is ready, animates there; the idle listener then geocodes it. Without a map, only
     * lat and _long change.
     */
    public void getLocation(Context context) {
        SingleShotLocationProvider.requestCurrentLocation(context, GPSCoordinates -> {
           lat = (float) GPSCoordinates.latitude;
           _long = (float) GPSCoordinates.longitude;
            if (mMap != null) {
                Log.e("mapEnabled", "location Ready here ");
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().isMyLocationButtonEnabled();
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, _long),
                        zoom_value));
                general_loading.setVisibility(View.GONE);
            }

        }) ;
    }

    /**
     * Result of the last reverse geocoding: null until the first camera idle, and an empty list
     * after an IOException.
     */
    List<Address> addressesAr;
    /**
     * Asks for at most one Arabic result; when the list is null or empty, the address text,
     * addressAr and global_address keep their previous values.
     */
    private void getAddress(float lat, float _long) throws IOException {
        Geocoder geocoder = new Geocoder(EditMapProfile.this, localeAr);
        addressesAr = geocoder.getFromLocation(lat, _long, 1);
        if (addressesAr != null && addressesAr.size()>0) {
            addressAr = addressesAr.get(0).getAddressLine(0);
            addressTxt.setText(addressAr);
            global_address = addressAr;
        }
    }

    /**
     * Passes each activity result on to the autocomplete fragment after the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        autocompleteFragment.onActivityResult(requestCode, resultCode, data);
    }
}
