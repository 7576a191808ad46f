/*
 * Lets the user pick a delivery point on a Google map and asks the model layer whether that point
 * is served. onCreate binds the views, checks the device location settings and loads the map
 * asynchronously. onMapReady then fetches a one-shot fix and wires up place search and the camera
 * listeners. Each camera idle copies the map centre into lat and _long and reverse-geocodes it in
 * Arabic and English. The deliver button sends those coordinates to ModelController and stores
 * them with the geocoded city and district in the UserLocation preferences. The reply arrives in
 * onAreaListReady, which either opens AreaSelectorActivity or shows a dialog.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.listener.IAreaListObserver;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FirstScreen extends AppCompatActivity implements OnMapReadyCallback, IAreaListObserver, LocationListener {
    private GoogleMap mMap;
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult, so
     * the settings dialog's answer can be told apart from other results.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    private ImageView mapMarker, myLocation, back;
    private TextView zoomIn, addressTxt,deliver_here;
    private ConstraintLayout addressCon;
    private AutocompleteSupportFragment autocompleteFragment;
    /**
     * Address lines from the latest successful geocode, each taken from the first line of the
     * first match. They keep their old value when a geocode returns no match.
     */
    public String addressAr = "";
    public String addressEn = "";
    /**
     * Zoom used when moving to a fix or a searched place. At 18 it is above the threshold of 15 in
     * the idle listener, so the address panel shows after those moves.
     */
    float zoom_value = 18;
    /**
     * Glide options for the loading GIF: centre crop, then 16 px rounded corners, with the decoded
     * resource cached on disk.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .transform(new CenterCrop(), new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Starting coordinates, which are sent if deliver is tapped before any fix or camera idle. The
     * getLocation callback and every camera idle overwrite them. They are held as float, so the
     * saved text is the float's own digits, for example "31.266531".
     */
    private float lat = (float) 31.266531;
    private float _long = (float) 32.2812;
    private Locale localeEn = new Locale("en");
    private Locale localeAr = new Locale("ar");
    Location currentLocation;
    /**
     * Results of the latest geocode, at most one entry each. They are null before the first idle
     * and after a geocoder IOException.
     */
    List<Address> addressesAr,addressesEn;
    protected LocationRequest locationRequest;
    View general_loading;
    ImageView loading_super;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_screen);
        // Views are bound first because the location and map callbacks set up after this touch
        // addressCon, general_loading and the marker.
        viewsInitialize();
        settingsRequest();
        mapFragments();



    }
    private void viewsInitialize() {
        // Places must be initialized before the autocomplete fragment is configured in onMapReady.
        // The guard skips re-initializing when the activity is created again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.api_key), Locale.US);
        }

        addressCon = findViewById(R.id.address_con);
        addressTxt = findViewById(R.id.textView37);

        mapMarker = findViewById(R.id.imageView11);
        zoomIn = findViewById(R.id.zoomIn);
            back = findViewById(R.id.imageView13);
        myLocation = findViewById(R.id.my_location);
        myLocation.setOnClickListener(v -> {
            getLocation(this);
        });
        deliver_here = findViewById(R.id.deliver_here);
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        loading_super = findViewById(R.id.general_loading);
        deliver_here.setClickable(true);
        Glide.with(this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);
        // Registered once, until onDestroy, so each area-list reply runs onAreaListReady once.
        ModelController.getInstance().attachToAreaListObservers(this);
        // Shows the loading overlay and disables the button until onAreaListReady re-enables it,
        // so taps are ignored while a request is pending. Any default language other than English
        // sends "ar".
        deliver_here.setOnClickListener(v -> {
            Log.e("checkDeliverHere","clicked");

            general_loading.setVisibility(View.VISIBLE);
            deliver_here.setClickable(false);
            if (!Locale.getDefault().getLanguage().equals("en")) {
                ModelController.getInstance().requestSupportedAreas("EG", null, null, String.valueOf(lat), String.valueOf(_long),"ar");
            } else {
                ModelController.getInstance().requestSupportedAreas("EG", null, null, String.valueOf(lat), String.valueOf(_long),"en");

            }
            // Saves the current camera or fix coordinates as text, written separately from the
            // city and district below.
            getSharedPreferences("UserLocation",MODE_PRIVATE).edit().putString("latitude", String.valueOf(lat)).apply();
            getSharedPreferences("UserLocation",MODE_PRIVATE).edit().putString("longitude", String.valueOf(_long)).apply();
            // These reads run only when a prior camera-idle geocode left at least one entry in both
            // addressesAr and addressesEn. City comes from the admin area and district from the
            // sub-admin area.
            if (addressesAr != null && !addressesAr.isEmpty() && addressesEn != null && !addressesEn.isEmpty()) {
            getSharedPreferences("UserLocation",MODE_PRIVATE).edit().putString("cityAr",addressesAr.get(0).getAdminArea()).apply();
            getSharedPreferences("UserLocation",MODE_PRIVATE).edit().putString("cityEn",addressesEn.get(0).getAdminArea()).apply();
            getSharedPreferences("UserLocation",MODE_PRIVATE).edit().putString("distAr",addressesAr.get(0).getSubAdminArea()).apply();
            getSharedPreferences("UserLocation", MODE_PRIVATE).edit().putString("distEn", addressesEn.get(0).getSubAdminArea()).apply();
            }

        });

        back.setOnClickListener(v -> {
            finish();

        });
    }

    private void mapFragments() {
        // The layout must contain a SupportMapFragment with id mapEntrance. getMapAsync calls
        // onMapReady on the main thread once the map is usable.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapEntrance);
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onBackPressed(){
        finish();
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // Both branches ask for a fix. Only the granted branch enables the blue location dot,
        // because setMyLocationEnabled throws a SecurityException without a location permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getLocation(this);
        } else {
            getLocation(this);
            mMap.setMyLocationEnabled(true);
        }

        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Only ID, name and LatLng are fetched, and LatLng is the only field onPlaceSelected
        // reads.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME
                , Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // The camera jumps to the place and then animates to zoom 18. When the animation
                // settles, the idle listener geocodes the new centre.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoom_value));

            }

            @Override
            public void onError(@NonNull Status status) {
                Log.e("An error occurred: ", String.valueOf(status));
            }
        });
        // The camera centre becomes the chosen point. The address panel is made visible first, and
        // the zoom check below can hide it again.
        mMap.setOnCameraIdleListener(() -> {
            addressCon.setVisibility(View.VISIBLE);
            mapMarker.setAlpha(1);
            lat = (float) mMap.getCameraPosition().target.latitude;
            _long = (float) mMap.getCameraPosition().target.longitude;
            try {
                // If getFromLocation throws, both lists are cleared below so no data from the
                // previous idle is kept.
                getAddress(lat, _long);
                Log.e("coordination",lat+"-"+_long);

            } catch (IOException e) {
                addressesAr = null;
                addressesEn = null;
                e.printStackTrace();
            }
            // Below zoom 15 the address is hidden and the zoom-in prompt is shown instead. For
            // example, at zoom 12 the user sees zoomIn and no address.
            if (mMap.getCameraPosition().zoom < 15) {
                zoomIn.setVisibility(View.VISIBLE);
                addressCon.setVisibility(View.GONE);
            } else {
                zoomIn.setVisibility(View.GONE);
                addressCon.setVisibility(View.VISIBLE);
            }

        });
        // While the camera moves, the marker is dimmed to half opacity and the address is hidden
        // until the next idle restores them.
        mMap.setOnCameraMoveStartedListener(i -> {
            addressCon.setVisibility(View.GONE);
            mapMarker.setAlpha(0.5F);

        });
    }

    /**
     * Asks SingleShotLocationProvider for one fix. Its callback stores the coordinates even when
     * the map is not ready yet, but only moves the camera and hides the loading overlay once mMap
     * is set.
     */
    public void getLocation(Context c) {
        Log.e("checkLocation","taaaaped");
        SingleShotLocationProvider.requestCurrentLocation(c, coordinates -> {
            lat = (float) coordinates.latitude;
            _long = (float) coordinates.longitude;
            Log.e("checkLocation", lat + " " + _long);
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
     * Runs both geocoders synchronously on the calling thread, which is the main thread from the
     * idle listener. Only the Arabic line is displayed, while the English line is kept in
     * addressEn. An IOException from either call propagates to the caller, which nulls both lists.
     */
    private void getAddress(float lat, float _long) throws IOException {
        Geocoder geocoder = new Geocoder(this, localeAr);
        Geocoder geocoderEn = new Geocoder(this, localeEn);
         addressesAr = geocoder.getFromLocation(lat, _long, 1);
         addressesEn = geocoderEn.getFromLocation(lat, _long, 1);
        if (addressesAr != null && addressesAr.size() > 0) {
            addressAr = addressesAr.get(0).getAddressLine(0);
            addressTxt.setText(addressAr);

        }
      if (addressesEn != null && addressesEn.size() > 0) {
          addressEn = addressesEn.get(0).getAddressLine(0);
      }
    }

    @Override
    protected void onDestroy() {
        // Detaches before destruction so ModelController no longer calls onAreaListReady on this
        // activity.
        ModelController.getInstance().detachFromAreaListObservers(this);
        super.onDestroy();
    }

    @Override
    public void onAreaListReady() {
        general_loading.setVisibility(View.GONE);
        deliver_here.setClickable(true);
        if (ModelController.getInstance().getSupportedAreas()!=null && ModelController.getInstance().getSupportedAreas().getData()!=null){
        Intent intent = new Intent(FirstScreen.this, AreaSelectorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.e("checkIntent","working?");
            startActivity(intent);
            finish();
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.noDeliverHere)
                    .setMessage(R.string.checkAreas)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setIcon(R.drawable.danger)
                    .show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Centres the map on the new location and zooms to 11. That is below 15, so after the
        // camera settles the zoom-in prompt shows instead of the address.
        currentLocation = location;
        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(11));
    }


    public void settingsRequest() {
        // Builds a high-accuracy request, 30 s interval and 5 s fastest, that is used only to
        // check whether the device settings satisfy it. setAlwaysShow asks Play services to always
        // present the enable dialog.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(30 * 1000)
                .setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        result.addOnCompleteListener(task -> {
            try {
                LocationSettingsResponse response = task.getResult(ApiException.class);
            } catch (ApiException exception) {
                // Only RESOLUTION_REQUIRED is handled. For any other status code no dialog is
                // shown and nothing else happens.
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.

                        try {
                            // Cast to a resolvable exception.
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            resolvable.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        } catch (ClassCastException e) {
                            // Ignore, should be an impossible error.
                        }
                        break;
                }
            }
        });
    }



    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass handling above.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    getLocation(this);
                    Log.e("checkLocation","granteeeed");

                    break;
                case Activity.RESULT_CANCELED:
                    // keep asking until location settings are enabled
                    settingsRequest();
                    break;
            }
        }
    }
}
