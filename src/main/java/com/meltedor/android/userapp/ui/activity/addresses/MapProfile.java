/*
 * Lets the user choose a delivery point by panning a Google map under a fixed centre pin, and
 * hands that point on to AddAddressProfile. onCreate wires the views and asks for the map
 * asynchronously. onMapReady then installs the place search and the camera listeners. Each time
 * the camera stops, the centre coordinates go into lat/_long and are reverse-geocoded in Arabic
 * and English. The "deliver here" click reads those shared fields, stores the coordinates in App's
 * static fields and passes the address text in the intent.
 */
package com.meltedor.android.userapp.ui.activity.addresses;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressProfile;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapProfile extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Starting coordinates; these are the values handed on if neither a camera idle nor a location
     * fix has overwritten them. Stored as float, so the doubles from the map are narrowed.
     */
    private float lat = 31.266531f, _long = 32.281200f;
    private AutocompleteSupportFragment autocompleteFragment;
    private GoogleMap mMap;
    private TextView addressTxt, zoomIn, deliver_here;
    private ImageView back, myLocation;
    private ImageView mapMarker;
    private ConstraintLayout addressCon;
    /**
     * Zoom used both for a searched place and for the current-location fix; 18 is above the idle
     * listener's threshold of 15, so the address card shows after either jump.
     */
    float zoom_value = (float) 18.0;
    private Locale localeEn = new Locale("en");
    private Locale localeAr = new Locale("ar");
    public String addressAr = "",
            addressEn = "";
    List<Address> addressesAr, addressesEn;
    /**
     * Last geocoded line, English preferred over Arabic. It is cleared only on a geocoder
     * IOException; a lookup that returns nothing leaves the previous text in place.
     */
    String global_address = "";

    View general_loading;
    ImageView loading_super;
    /**
     * Centre-crops the image, rounds its corners by 16 px and disk-caches the transformed result;
     * used only for the loading GIF.
     */
    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_screen);
        viewsInitialize();
        mapFragments();


    }

    private void viewsInitialize() {
        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places must be initialised before the autocomplete fragment is configured in
            // onMapReady; the guard skips re-initialising when the activity is recreated in the
            // same process.
            Places.initialize(getApplicationContext(), getString(R.string.api_key), Locale.US);

        }


        addressCon = findViewById(R.id.address_con);
        addressTxt = findViewById(R.id.textView37);
        mapMarker = findViewById(R.id.imageView11);
        zoomIn = findViewById(R.id.zoomIn);
        back = findViewById(R.id.imageView13);
        myLocation = findViewById(R.id.my_location);

        deliver_here = findViewById(R.id.deliver_here);
        // Requests a fresh single fix; the map is recentred only if it is already ready.
        myLocation.setOnClickListener(view -> {
            getLocation(MapProfile.this);
        });

        general_loading = findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        loading_super = findViewById(R.id.general_loading);

        deliver_here.setClickable(true);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        // Shows the loading overlay and disables the button so a second tap cannot start the next
        // screen twice. Coordinates travel through App.newLat/newLong rather than the intent.
        // finish() keeps back navigation from returning to the map.
        deliver_here.setOnClickListener(view -> {

            general_loading.setVisibility(View.VISIBLE);
            deliver_here.setClickable(false);
            Intent intent = new Intent(getApplicationContext(), AddAddressProfile.class);
            App.newLong = _long;
            App.newLat = lat;
            Log.e("coord", App.newLat + "," + App.newLong);
            intent.putExtra("address", false);

            // Replaces the Arabic comma (U+060C) with an ASCII comma, so an Arabic-only address
            // such as "a، b" arrives as "a, b".
            intent.putExtra("data", global_address.replace("\u060c", ","));
            startActivity(intent);
            finish();
        });
        back.setOnClickListener(view -> finish());
    }

    private void mapFragments() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapEntrance);
        // onMapReady runs later on this activity; until then mMap is null, which is why
        // getLocation checks it.
        mapFragment.getMapAsync(MapProfile.this);
    }

    @Override
    public void onBackPressed() {
        // Same effect as the on-screen back arrow: the activity simply closes.
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Location work starts only when the GPS provider is on. Without the fine-location
        // permission it is requested with code 1, on API 23 and above only. With the permission,
        // it is requested again with code 22 and a fix is fetched.
        if (isGPSEnabled(MapProfile.this)) {
            if (ContextCompat.checkSelfPermission(MapProfile.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(MapProfile.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }
            } else {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 22);

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    general_loading.setVisibility(View.VISIBLE);
                    getLocation(MapProfile.this);
                }
            }
        }

        // Only ID, NAME and LAT_LNG are requested. Picking a place moves the camera, and the
        // resulting idle event geocodes the new centre just as a manual pan would.
        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoom_value));

            }

            @Override
            public void onError(Status status) {
                Log.e("An error occurred: ", String.valueOf(status));
            }
        });

        // Fires after every pan, zoom or animation ends; the camera target stands for the pin
        // position. Geocoding runs at every zoom, but at zoom 12 the card is hidden and the "zoom
        // in" hint shows; at 18 the card is shown.
        mMap.setOnCameraIdleListener(() -> {
            addressCon.setVisibility(View.VISIBLE);
            mapMarker.setAlpha(1f);
            // get latlng at the center of the camera
            lat = (float) mMap.getCameraPosition().target.latitude;
            _long = (float) mMap.getCameraPosition().target.longitude;
            try {
                getAddress(lat, _long);
                Log.e("coordination", lat + "-" + _long);

            } catch (IOException e) {
                e.printStackTrace();
                global_address = "";
            }

            if (mMap.getCameraPosition().zoom < 15) {
                zoomIn.setText(getResources().getString(R.string.please_zoom_in_to_get_address_accurately));
                zoomIn.setVisibility(View.VISIBLE);
                addressCon.setVisibility(View.GONE);
            } else {
                zoomIn.setVisibility(View.GONE);
                addressCon.setVisibility(View.VISIBLE);
            }
        });

        // Hides the address card and dims the pin to half opacity while the camera moves; the idle
        // listener restores both.
        mMap.setOnCameraMoveStartedListener(i -> {
            addressCon.setVisibility(View.GONE);
            mapMarker.setAlpha(.5f);
        });
    }


    /**
     * Only the GPS provider is checked; network location alone counts as disabled.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager lm = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * The callback always overwrites lat/_long. The loading overlay is hidden only when the map
     * exists, so a fix arriving before onMapReady leaves the map and the overlay as they are.
     */
    public void getLocation(Context context) {
        SingleShotLocationProvider.requestCurrentLocation(context, coordinates -> {
            lat = (float) coordinates.latitude;
            _long = (float) coordinates.longitude;

            if (mMap != null) {
                Log.e("mapEnabled", "location Ready here ");
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().isMyLocationButtonEnabled();
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, _long), zoom_value));
                general_loading.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Runs on whichever thread the idle listener uses and makes two geocoder calls per camera
     * stop.
     */
    private void getAddress(float lat, float _long) throws IOException {

        Geocoder arabicGeocoder = new Geocoder(MapProfile.this, localeAr);
        Geocoder engGeocoder = new Geocoder(MapProfile.this, localeEn);

        // Each geocoder is asked for at most one result. An IOException propagates to the idle
        // listener, which logs it and clears the address handed on.
        addressesAr = arabicGeocoder.getFromLocation(lat, _long, 1);
        addressesEn = engGeocoder.getFromLocation(lat, _long, 1);
        // The Arabic line is the only one displayed in addressTxt.
        if (addressesAr != null && addressesAr.size() > 0) {
            addressAr = addressesAr.get(0).getAddressLine(0);
            addressTxt.setText(addressAr);
            global_address = addressAr;

        }
        // The English line, when present, replaces the Arabic one in global_address. So the next
        // screen gets English when available and Arabic otherwise.
        if (addressesEn != null && addressesEn.size() > 0) {
            addressEn = addressesEn.get(0).getAddressLine(0);
            global_address = addressEn;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the place-search fragment, which is assigned in onMapReady.
        autocompleteFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
}
