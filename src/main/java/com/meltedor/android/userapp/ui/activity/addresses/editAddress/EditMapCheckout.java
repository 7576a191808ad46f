/*
 * Full-screen map picker that returns a chosen point and its geocoded address to the activity that
 * started it. When GPS is on and fine location permission is already granted, it first centers on
 * the coordinates of the "editAddress" extra. The user can also search places or jump to the
 * current location. Whenever the camera stops, its center becomes lat and _long and is reverse
 * geocoded in Arabic into addressesAr and the address label. The center is also checked against
 * the selected market's delivery shape. Tapping deliver_here sends addressesAr and both
 * coordinates back as a RESULT_OK intent and closes the screen.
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EditMapCheckout extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Panel showing the geocoded address. It is hidden while the camera moves, below zoom 15 or
     * outside the delivery shape.
     */
    private ConstraintLayout addressCon;
    private TextView addressTxt, zoomIn, deliver_here;
    private ImageView mapMarker, back, myLocation;
    private GoogleMap mMap;
    View general_loading;
    /**
     * Latest geocoder results for the camera center, returned to the caller. Null until the first
     * lookup, and set empty when geocoding throws.
     */
    List<Address> addressesAr;
    ImageView loading_super;
    public String addressAr = "";
    public String addressEn = "";
    RequestOptions options = new RequestOptions().centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16)).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Point returned if the user confirms before any camera stop or location fix; each of those
     * overwrites it.
     */
    private float lat = (31.266531f);
    private float _long = (32.2812f);
    float zoom_value = 18f;
    /**
     * Last address line shown, kept when a lookup finds nothing.
     */
    String global_address = "";
    AddressModel editAddress = new AddressModel();

    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Only the Arabic locale is used, for geocoding.
     */
    private Locale localeEn = new Locale("en");
    private Locale localeAr = new Locale("ar");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_screen);

        viewsInitialize();
        mapFragments();
    }

    private void viewsInitialize() {


        // Places must be initialized before the autocomplete fragment can search; the guard skips
        // repeat calls.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.api_key), Locale.US);
        }
        // Only its coordinates are read, to center the map at start.
        editAddress = (AddressModel) getIntent().getSerializableExtra("editAddress");

        addressCon = findViewById(R.id.address_con);
        addressTxt = findViewById(R.id.textView37);
        mapMarker = findViewById(R.id.imageView11);
        zoomIn = findViewById(R.id.zoomIn);
        back = findViewById(R.id.imageView13);
        myLocation = findViewById(R.id.my_location);
        deliver_here = findViewById(R.id.deliver_here);
        myLocation.setOnClickListener(view -> {
            getLocation(EditMapCheckout.this);
        });
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        // The loader stays up until onMapReady hides it.
        general_loading.setVisibility(View.VISIBLE);

        loading_super = findViewById(R.id.general_loading);
        deliver_here.setClickable(true);
        Glide.with(this).asGif().apply(options).load(R.drawable.waiting_red).into(loading_super);
        // Returns whatever the last camera stop or location fix produced. The loader and the
        // disabled button cover the moment before finish.
        deliver_here.setOnClickListener(view -> {
            general_loading.setVisibility(View.VISIBLE);
            deliver_here.setClickable(false);
            Log.e("checkLat", lat + " + " + _long);
            Intent callbackIntent = new Intent();

            // May be null if no lookup has run yet, or empty after a geocoder failure; the caller
            // checks both.
            callbackIntent.putExtra("result", (Serializable) addressesAr);
            callbackIntent.putExtra("lat", String.valueOf(lat));
            callbackIntent.putExtra("long", String.valueOf(_long));
            setResult(RESULT_OK, callbackIntent);
            finish();

        });
        back.setOnClickListener(view -> {
            finish();
        });
    }

    private void mapFragments() {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEntrance);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The stored address is centered only when GPS is on and fine location permission is
        // already granted; otherwise the map opens at its default view.
        if (isGPSEnabled(this)) {
            if (ContextCompat.checkSelfPermission(EditMapCheckout.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Asks for permission with code 1. The stored address is not centered on this
                // pass.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(EditMapCheckout.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }

            } else {
                LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                ActivityCompat.requestPermissions(EditMapCheckout.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 22);
                boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if ((statusOfGPS)) {
                    general_loading.setVisibility(View.VISIBLE);
                    // Coordinates are stored as "lat,long" and parsed to doubles here for the
                    // camera at zoom 18.
                    String[] latAndLong = editAddress.getCoordinates().split(",");
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                    mMap.getUiSettings().isMyLocationButtonEnabled();
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);

                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latAndLong[0]), Double.parseDouble(latAndLong[1])), zoom_value));

                    general_loading.setVisibility(View.GONE);
                }
            }
        }
        // Hides the loader on every path, including when GPS is off.
        general_loading.setVisibility(View.GONE);
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only the place's ID, name and position are fetched; the listener uses just the position.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // The instant move and then the animated zoom leave the camera centered on the
                // place at zoom 18. The idle listener then takes it as the new point.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoom_value));
            }

            @Override
            public void onError(@NonNull Status status) {
                Log.e("An error occurred: ", String.valueOf(status));
            }
        });
        // Any camera movement hides the address and dims the center marker until the camera
        // settles.
        googleMap.setOnCameraMoveStartedListener(reason -> {

            addressCon.setVisibility(View.GONE);
            mapMarker.setAlpha(0.5f);
        });
        mMap.setOnCameraIdleListener(() -> {


            addressCon.setVisibility(View.VISIBLE);
            mapMarker.setAlpha(1f);

            //to find long and lat of your map screen center
            lat = (float) mMap.getCameraPosition().target.latitude;
            _long = (float) mMap.getCameraPosition().target.longitude;
            try {
                getAddress(lat, _long);
                Log.e("coordination", lat + "-" + _long);
            } catch (IOException e) {
                // A geocoder I/O failure leaves an empty list, so the caller gets no address from
                // an earlier point; the label keeps its last text.
                addressesAr = Collections.emptyList();
                e.printStackTrace();
            }
            // Below zoom 15 the address is hidden behind a prompt to zoom in. For example, at 14.5
            // the panel hides, and at 15 it shows.
            if (mMap.getCameraPosition().zoom < 15) {
                zoomIn.setText(getResources().getString(R.string.please_zoom_in_to_get_address_accurately));
                zoomIn.setVisibility(View.VISIBLE);
                addressCon.setVisibility(View.GONE);

            } else {
                zoomIn.setVisibility(View.GONE);
                addressCon.setVisibility(View.VISIBLE);
            }

            // The delivery shape is an encoded polyline string from the selected market. When
            // present, its result overrides the zoom check above, so a center inside it at zoom 12
            // still shows the address.
            if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {
                List<LatLng> decodedPath = PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                mMap.addPolyline(new PolylineOptions()
                        .clickable(true)
                        .addAll(decodedPath)
                        .color(Color.RED)
                        .width(10)
                        .geodesic(true));
                // The containment test uses geodesic edges, matching the drawn line. Outside, the
                // marker turns dark and the address is replaced by an out-of-area message.
                if (PolyUtil.containsLocation(new LatLng(lat, _long), decodedPath, true)) {
                    // Location is in polygon
                    mapMarker.setImageResource(R.drawable.ic_marker);
                    zoomIn.setVisibility(View.GONE);
                    Log.e("checkMap", "inside");
                    addressCon.setVisibility(View.VISIBLE);

                } else {
                    // Outside the polygon
                    mapMarker.setImageResource(R.drawable.ic_marker_dark);
                    Log.e("checkMap", "outside");
                    zoomIn.setVisibility(View.VISIBLE);
                    zoomIn.setText(R.string.outside_area);
                    addressCon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Checks only the GPS provider, not network location.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager lm = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void getLocation(Context context) {
        SingleShotLocationProvider.requestCurrentLocation(context,
                new SingleShotLocationProvider.LocationCallback() {

                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        // The fix overwrites the chosen point even before the map is ready. Once
                        // the camera animation ends, the idle listener recomputes the point and
                        // its address from the new center.
                        lat = (float) location.latitude;
                        _long = (float) location.longitude;

                        // Without a map, only lat and _long are updated.
                        if (mMap != null) {
                            Log.e("mapEnabled", "location Ready here " );

                            mMap.getUiSettings().setZoomControlsEnabled(true);
                            mMap.getUiSettings().isMyLocationButtonEnabled();
                            mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((lat), (_long)), zoom_value));


                            general_loading.setVisibility(View.GONE);
                        }

                    }
                });
    }

    private void getAddress(float lat, float long1) throws IOException {
        Geocoder geocoder;

        String addressStr = "";
        // Reverse geocoding in Arabic with at most one result. The list becomes addressesAr, which
        // is sent back to the caller.
        geocoder = new Geocoder(this, localeAr);
        addressesAr = geocoder.getFromLocation(lat, long1, 1);
        // A null or empty result leaves the label and the stored address strings as they were.
        if (addressesAr != null && addressesAr.size() > 0) {
            addressAr = addressesAr.get(0).getAddressLine(0);
            addressStr = addressAr;
            addressTxt.setText(addressStr);
            global_address = addressStr;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the autocomplete fragment.
        autocompleteFragment.onActivityResult(requestCode, resultCode, data);
    }
}
