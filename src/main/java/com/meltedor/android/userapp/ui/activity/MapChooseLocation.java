/*
 * Lets the user pick a point on a Google Map, reverse-geocodes it into an Arabic address line, and
 * hands that line on to addNewAddressActivity. The camera is first centered on a device location
 * fix, which can come from SingleShotLocationProvider (in onResume, onMapReady, the permission
 * result or the return from location settings) or from the fused location client that is built
 * only once the map is ready. The shared isFirst flag lets only the first of the guarded callbacks
 * move the camera and place the marker. After that, each map tap clears the map, drops a marker
 * and geocodes the tapped point. The address is kept in global_address and shown in desc, the
 * coordinates go into the static App.newLat and App.newLong, and the button forwards the address
 * only while desc shows text.
 */
package com.meltedor.android.userapp.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.addresses.addNewAddressActivity;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Acts as its own map-ready callback, GoogleApiClient connection listener and fused location
 * listener, so every location source reports back into this one activity and shares its fields.
 */
public class MapChooseLocation extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    Button click_btn;
    GoogleMap mMap;
    /**
     * Last reverse-geocoded address line; written only after a geocode that returned at least one
     * result, so it can still hold an older address while desc has been cleared.
     */
    String global_address;
    TextView desc;
    private PolygonOptions mPolygon = new PolygonOptions();
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    /**
     * One-shot guard shared by the onResume, permission-result, settings-result and
     * onLocationChanged callbacks: the first one to run with a fix flips it to false, and the
     * others then return early instead of re-centering and clearing the map.
     */
    boolean isFirst = true;

    /**
     * Builds a client with only the LocationServices API and this activity as both connection
     * listeners; onConnected runs once connect() succeeds.
     */
    protected synchronized void buildgoogleapiclient(){
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        // The connection is asynchronous, so location updates are requested later in onConnected,
        // not here.
        googleApiClient.connect();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so mMap stays null until then; the map-touching callbacks either
        // check for null or are started from onMapReady.
        mapFragment.getMapAsync(this);
        desc = findViewById(R.id.desc);
        click_btn = findViewById(R.id.click_btn);
        click_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // desc is only ever set to global_address or to an empty string, so non-empty text
                // means global_address holds a geocoded line that can be passed on.
                if (desc.getText().toString().isEmpty()){
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), addNewAddressActivity.class);
                // Forwards the checkout marker it was started with: "from_check" passes through
                // unchanged, and any other value becomes "Notfrom_check".
                if (getIntent().getExtras().getString("checkout").equals("from_check")){
                    intent.putExtra("checkout" , "from_check");
                }else{
                    intent.putExtra("checkout" , "Notfrom_check");
                }
                intent.putExtra("address" , false);
                // The Arabic-locale geocoder can return Arabic commas; they are swapped for ASCII
                // commas before the line is passed on, so "a، b" arrives as "a, b".
                intent.putExtra("data" , global_address.replace("،", ","));
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the
                // address form does not return here.
                finish();
            }
        });

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = new LocationRequest();
        // Both values are in milliseconds: a 100 ms desired interval and a 1100 ms fastest
        // interval.
        locationRequest.setInterval(100);
        locationRequest.setFastestInterval(1100);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Check permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Updates are requested only when fine and coarse permission are both missing; if
            // either one is granted, execution continues to the request below.
            App.locationEnabled = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11111);
            return;
        }
        // App.locationEnabled publishes the permission state to the rest of the app through a
        // static field.
        App.locationEnabled = true;

        // Fixes arrive in onLocationChanged; because this client is built only after mMap is set,
        // that callback can use mMap without a null check.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, MapChooseLocation.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-empty provider list means location services are on. Otherwise the system settings
        // screen opens, and its result comes back as 1234 in onActivityResult.
        if (!TextUtils.isEmpty(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED))){
            SingleShotLocationProvider.requestCurrentLocation(this, location -> {
                // onResume can run before onMapReady; the null check comes before isFirst is
                // cleared, so a fix that arrives with no map does not use up the one-time
                // centering.
                if (!isFirst || mMap == null) return;
                isFirst = false;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.latitude, location.longitude), 18));
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                // Clearing removes any earlier markers, so only the current-location marker
                // remains.
                mMap.clear();

                Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.marker)).getBitmap();
                // The marker drawable is scaled to a fixed 100 by 100 pixel bitmap, whatever its
                // size in resources.
                Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 100, 100, false);
                //assign marker icon
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng).icon(markerIcon);
                // In this path the coordinates are stored before geocoding, so App.newLat and
                // App.newLong are set even when no address is found.
                App.newLat = latLng.latitude;
                App.newLong = latLng.longitude;
                mMap.addMarker(markerOptions);
                Geocoder geocoder;

                List<Address> addresses;
                // Addresses are requested in Arabic, which is why the comma replacement on the
                // button click is needed.
                geocoder = new Geocoder(getApplicationContext(), new Locale("ar"));

                try {
                    // Asks for at most one result, and only its first address line is used; an
                    // IOException, for example with no network, leaves desc and global_address
                    // unchanged.
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses == null || addresses.isEmpty()) return;
                    global_address = addresses.get(0).getAddressLine(0);
                    desc.setText(global_address);
                    Log.e("TOASTTOAST" , global_address);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            });
        }else{
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1234);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that every later callback and the client built below can see the map.
        mMap = googleMap;
        // This check covers only the GPS provider, while onResume accepts any enabled provider, so
        // a device with only network location gets the settings dialog here.
        if (isGPSEnabled(this) ) {

            // Without fine permission this only asks for it; the location work is then done in
            // onRequestPermissionsResult under request code 11111.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        11111);
            } else {

                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Permission is already granted here, so this request with code 22 returns a grant
                // that onRequestPermissionsResult only logs.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        22);

                // This callback does not check or clear isFirst, so it can re-center the camera
                // even after another source has already done so.
                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        SingleShotLocationProvider.requestCurrentLocation(this, location -> {
                            if (mMap != null) {
                                mMap.getUiSettings().setZoomControlsEnabled(true);
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(location.latitude, location.longitude), 18));
                                LatLng latLng = new LatLng(location.latitude, location.longitude);

                                // Repeating stroke pattern: a dot, a 10 px gap, a 30 px dash and
                                // another 10 px gap.
                                List<PatternItem> patternItems = Arrays.asList(new Dot(), new Gap(10), new Dash(30), new Gap(10));
// each LatLng objects represents one location point where the every polyline ends and the next begins
                                List<LatLng> polylineCoords = PolyUtil.decode("gnz}DorfdEiQhvItdAnr@ljCucAliBor@nuCoyCu~LewB");

                                Polyline poly =   mMap.addPolyline(new PolylineOptions()
                                        .clickable(true)
                                        .addAll(polylineCoords)
                                        .color(Color.RED)
                                        .width(5f)
                                        .geodesic(true));

// apply the pattern item list to the polyline object

                                poly.setPattern(patternItems);

                                LatLng userCoords = new LatLng(31.24762, 32.282648);
                                // containsLocation treats the decoded points as a closed polygon,
                                // with geodesic edges since the flag is true; the result is only
                                // logged and changes nothing on screen.
                                boolean isContained = PolyUtil.containsLocation(userCoords, polylineCoords, true);
                                if (isContained)
                                    Log.e("checkPoint" , "inside");
                                else
                                    Log.e("checkPoint" , "outside");

                                Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker)).getBitmap();
                                Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 100, 100, false);
                                //assign marker icon
                                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng).icon(markerIcon);
                                // This marker is added without clearing the map first, so it sits
                                // on top of the polyline drawn above.
                                mMap.addMarker(markerOptions);
                            }
                        });

                }
            }
        }else{
            // Shown when GPS is off: the positive button opens location settings under request
            // code 1234, handled in onActivityResult, and the negative button closes this screen.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.open_gps)
                    .setMessage(R.string.open_gps_msg)
                    .setPositiveButton(R.string.open_now, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1234);
                    })
                    .setNegativeButton(R.string.not_now,
                            (dialog, which) -> {
                                finish();
                                dialog.dismiss();
                            })
                    .show();
        }
        // Turns on the built-in my-location layer whenever either location permission is already
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        Log.v("DDDDDDDDDDDDD", "Permission: GRANED" );
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //drawing polygon
                mPolygon.add(latLng);
                mMap.addMarker(new MarkerOptions().position(latLng).title(latLng.toString())).showInfoWindow();
                if (mPolygon.getPoints().size() == 5) {
                    mPolygon.fillColor(Color.LTGRAY);
                    mMap.addPolygon(mPolygon);
                }
            }
        });
        // The client is created only after mMap is assigned, so onConnected and onLocationChanged
        // never run before the map exists.
        buildgoogleapiclient();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true); //show myposition button
        }
        // A tap moves the single selection: the map is cleared, one marker is placed at the tapped
        // point and that point is geocoded.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The second clear comes after the camera call and empties the map again before
                // the new marker is added.
                mMap.clear();
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                mMap.clear();
                Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker)).getBitmap();
                Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 100, 100, false);
                //assign marker icon
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng).icon(markerIcon);
                mMap.addMarker(markerOptions);

                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(getApplicationContext(), new Locale("ar"));

                try {
                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    // With no geocoding result the label is emptied, which disables the button,
                    // while global_address keeps its previous value.
                    if (addresses == null || addresses.isEmpty()) {
                        desc.setText("");
                        return;
                    }
                    global_address = addresses.get(0).getAddressLine(0);
                    // Coordinates are stored only after a successful lookup, so App.newLat and
                    // App.newLong always match the address shown.
                    App.newLat = latLng.latitude;
                    App.newLong = latLng.longitude;
                    desc.setText(global_address);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup also empties the label, so the button cannot forward an
                    // address that does not match the tapped point.
                    desc.setText("");
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                // The FusedLocationApi calls need a connected client, so updates are removed only
                // while connected, and the client is disconnected in either case.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Only the first fix from any guarded source is used; later updates are ignored, although
        // the update request itself stays active until onDestroy.
        if (!isFirst) return;
        isFirst = false;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 18));

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Clears any marker placed by an earlier source before the marker for this fix is added.
        mMap.clear();

        Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.marker)).getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 100, 100, false);
        //assign marker icon
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).icon(markerIcon);
        mMap.addMarker(markerOptions);
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(getApplicationContext(), new Locale("ar"));

        try {
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses == null || addresses.isEmpty()) return;
            global_address = addresses.get(0).getAddressLine(0);
            // As with map taps, the coordinates are stored only when the lookup returns an
            // address.
            App.newLat = latLng.latitude;
            App.newLong = latLng.longitude;
            desc.setText(global_address);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 11111 comes from onConnected and onMapReady; a grant starts a single location fix
        // here, because the earlier code returned without one.
        if (requestCode == 11111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Unlike the onResume callback, this one does not check mMap for null before using
                // it.
                SingleShotLocationProvider.requestCurrentLocation(this, location -> {
                    if (!isFirst) return;
                    isFirst = false;
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.latitude, location.longitude), 18));

                    LatLng latLng = new LatLng(location.latitude, location.longitude);
                    mMap.clear();
                    // This path and the settings-result path use the red_mylocation icon scaled to
                    // 64 by 64 pixels, not the 100-pixel marker used elsewhere.
                    Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.red_mylocation)).getBitmap();
                    Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 64, 64, false);
                    //assign marker icon
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng).icon(markerIcon);
                    mMap.addMarker(markerOptions);
                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(getApplicationContext(), new Locale("ar"));

                    try {
                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (addresses == null || addresses.isEmpty()) return;
                        global_address = addresses.get(0).getAddressLine(0);
                        desc.setText(global_address);
                        Log.e("TOASTTOAST" , global_address);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                });

            }
        } else if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Other request codes, such as 22 from onMapReady, only log the first permission and
            // its result.
            Log.v("DataIs","Permission: "+permissions[0]+ "was "+grantResults[0]);

        }
    }

    /**
     * Reports only whether the GPS provider is enabled; network-based location does not count.
     */
    public boolean isGPSEnabled (Context mContext) {
        LocationManager locationManager = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode ,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234: {
                // 0 is RESULT_CANCELED, the result returned when the user leaves the settings
                // screen, so the location setting is read again instead of trusting resultCode.
                if (resultCode == 0) {
                    Log.e("checkLocation" , "result shown");
                    // Uses the same any-provider check as onResume, so the outcome here matches
                    // what onResume would decide.
                    if (!TextUtils.isEmpty(Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED))){
                        SingleShotLocationProvider.requestCurrentLocation(this, location -> {
                            if (!isFirst) return;
                            // If onResume has already handled the first fix after returning from
                            // settings, isFirst is false and this callback does nothing.
                            isFirst = false;
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.latitude, location.longitude), 18));
                            LatLng latLng = new LatLng(location.latitude, location.longitude);
                            mMap.clear();

                            Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.red_mylocation)).getBitmap();
                            Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 64, 64, false);
                            //assign marker icon
                            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(smallMarker);

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng).icon(markerIcon);
                            mMap.addMarker(markerOptions);
                            Geocoder geocoder;

                            List<Address> addresses;
                            geocoder = new Geocoder(getApplicationContext(), new Locale("ar"));

                            try {
                                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                if (addresses == null || addresses.isEmpty()) return;
                                global_address = addresses.get(0).getAddressLine(0);
                                App.newLat = latLng.latitude;
                                App.newLong = latLng.longitude;
                                desc.setText(global_address);
                                Log.e("TOASTTOAST" , global_address);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        });
                    }else{
                        // Location is still off, so the settings screen opens again under the same
                        // request code, and the user stays in this loop until a provider is
                        // enabled.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1234);
                    }


                }
            }
        }
    }

}
