/*
 * Lets the user pick a delivery point by panning a Google map: the point under the fixed centre
 * marker is reverse-geocoded in Arabic, shown in a panel, and passed on to AddAddressCart when
 * confirmed. onCreate binds the views and requests the map asynchronously. onMapReady then wires
 * up place search and the camera listeners, and may take a single location fix that moves the
 * camera. Every time the camera comes to rest, the shared lat/_long fields and the address list
 * are refreshed, and the confirm handler reads those same fields. Static App fields carry the
 * chosen point onward and decide whether leaving returns to the cart.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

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
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressCart;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapVendors extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private ConstraintLayout addressCon;
    private AutocompleteSupportFragment autocompleteFragment;
    private TextView addressTxt;
    private ImageView mapMarker;
    private TextView zoomIn;
    /**
     * Result of the latest reverse-geocode, with at most one entry. It is null after an
     * IOException, and the confirm button does nothing while it is null or empty.
     */
    List<Address> addressesAr;
    public String addressAr = "";
    public String addressEn = "";
    /**
     * Zoom used for both search results and location fixes. 18 is above the 15 threshold in the
     * camera-idle listener, so these jumps always land at a zoom where the address panel is shown.
     */
    float zoom_value = 18f;
    private ImageView back;
    private ImageView myLocation;

    private TextView deliver_here;
    View general_loading;
    ImageView loading_super;
    /**
     * Arabic address line from the last successful geocode, sent as the "data" extra in the cart
     * flow.
     */
    String global_address = "";
    /**
     * Glide options for the loading GIF: centre-crop, then round the corners with radius 16,
     * caching only the decoded resource.
     */
    RequestOptions options = new RequestOptions().centerCrop().
            transform(new CenterCrop(),
                    new RoundedCorners(16)).
            diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    /**
     * Starting point held as floats. Each camera idle and each location fix overwrites it, and the
     * confirm handler reads it.
     */
    private float lat = 31.2665310f, _long = 32.2812f;
    private Locale localeEn = new Locale("en");
    private Locale localeAr = new Locale("ar");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_screen);
        // Views are bound before the map is requested, because onMapReady and the listeners it
        // installs use general_loading, addressCon, zoomIn and mapMarker.
        viewsInitialize();
        mapFragments();
    }


    private void viewsInitialize() {
        // Initialize the SDK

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
            getLocation(MapVendors.this);
        });
        general_loading = findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        // The overlay covers the screen from start-up until onMapReady hides it.
        general_loading.setVisibility(View.VISIBLE);
        loading_super = findViewById(R.id.general_loading);
        deliver_here.setClickable(true);
        Glide.with(this).asGif().
                apply(options).
                load(R.drawable.waiting_red).into(loading_super);
        deliver_here.setOnClickListener(view -> {
            // The form reads the first address, so the tap is ignored until one is found for
            // the current point.
            if (addressesAr == null || addressesAr.isEmpty()) return;

            // The overlay and the disabled button stop a second tap from starting another
            // AddAddressCart before finish takes effect.
            general_loading.setVisibility(View.VISIBLE);
            deliver_here.setClickable(false);
            Intent intent = new Intent(getApplicationContext(), AddAddressCart.class);
            // Edit flow (checkout): the point is written into App.tempAddress as "lat,long" and no
            // "data" extra is sent. The cart flow instead stores the point in
            // App.newLat/App.newLong and sends the address text.
            if (App.editAddress) {
                intent.putExtra("address", true);
                App.addressContext = "checkout";
                App.tempAddress.setCoordinates(lat + "," + _long);
                intent.putExtra("result", (Serializable) addressesAr);
                intent.putExtra("lat", String.valueOf(lat));
                intent.putExtra("long", String.valueOf(_long));


            } else {
                intent.putExtra("result", (Serializable) addressesAr);
                intent.putExtra("lat", String.valueOf(lat));
                intent.putExtra("long", String.valueOf(_long));
                App.addressContext = "cart";
                App.newLong = _long;
                App.newLat = lat;
                intent.putExtra("address", false);
                // Arabic commas are turned into ASCII commas, so "a،b" is sent as "a,b".
                intent.putExtra("data", global_address.replace("،", ","));

            }

            startActivity(intent);
            // Finishing removes the map from the back stack, so leaving the form does not return
            // here.
            finish();

        });
        back.setOnClickListener(view -> {
            // In the checkout context this screen just closes. Otherwise it reopens CartActivity
            // first, the same as onBackPressed.
            if (!App.addressContext.equals("checkout"))

                startActivity(new Intent(MapVendors.this, CartActivity.class));
            finish();

        });
    }

    private void mapFragments() {
        // The layout must hold a SupportMapFragment with id mapEntrance. onMapReady on this
        // activity is called once the map is loaded.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapEntrance);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        if (App.addressContext.equals("checkout")) {
            finish();
        } else {
            startActivity(new Intent(MapVendors.this, CartActivity.class));
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // The overlay is shown again below only while a location fix is pending, and getLocation's
        // callback hides it.
        general_loading.setVisibility(View.GONE);
        if (isGPSEnabled(MapVendors.this)) {
            if ((ContextCompat.checkSelfPermission(MapVendors.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

                // Runtime permission requests exist only from API 23. This branch takes no
                // location fix on this pass.
                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions(MapVendors.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            } else {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                ActivityCompat.requestPermissions(MapVendors.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        22);

                // GPS is checked again through a fresh LocationManager before a fix is requested.
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    general_loading.setVisibility(View.VISIBLE);
                    getLocation(MapVendors.this);
                }
            }
        }

        autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
                // Both camera moves end in a camera-idle event, which geocodes the place and
                // updates the panel.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), zoom_value));
            }


            @Override
            public void onError(Status status) {
                Log.e("An error occurred: ", String.valueOf(status));
            }
        });

        // Core update: take the map centre as the chosen point, geocode it, then decide whether
        // the address panel or a hint message is shown.
        mMap.setOnCameraIdleListener(() -> {
            addressCon.setVisibility(View.VISIBLE);
            mapMarker.setAlpha((1.0f));
            // For example, if the camera settles on 30.0444, 31.2357, those values are stored as
            // floats and passed to getAddress.
            lat = (float) mMap.getCameraPosition().target.latitude;
            _long = (float) mMap.getCameraPosition().target.longitude;
            try {
                getAddress(lat, _long);
                Log.e("coordination", lat + "-" + _long);

            } catch (IOException e) {
                // Clearing the list makes the confirm button ignore taps until a later geocode
                // succeeds.
                addressesAr = null;
                e.printStackTrace();
            }

            // Below zoom 15, only the zoom-in hint shows. For example, zoom 14 shows the hint and
            // zoom 18 shows the address.
            if (mMap.getCameraPosition().zoom < 15f) {


                zoomIn.setText(getResources().getString(R.string.please_zoom_in_to_get_address_accurately));
                zoomIn.setVisibility(View.VISIBLE);
                addressCon.setVisibility(View.GONE);
            } else {
                zoomIn.setVisibility(View.GONE);
                addressCon.setVisibility(View.VISIBLE);

            }


            // When the selected store has an encoded area, this check runs after the zoom check
            // and overrides it: a centre inside the area shows the panel even below zoom 15, and
            // one outside shows the outside-area message.
            if (!App.SelectedSuperMarket.getMap_shape().isEmpty()) {

                // PolyUtil.decode turns the encoded polyline string into the LatLng vertices of
                // the store's area.
                List<LatLng> list =
                        PolyUtil.decode(App.SelectedSuperMarket.getMap_shape());
                mMap.addPolyline(new PolylineOptions().clickable(true)
                        .addAll(list)
                        .color(Color.RED)
                        .width(10.0F)
                        .geodesic(true));

                // With geodesic set to true, the polygon edges are treated as great-circle
                // segments when testing the centre point.
                if (PolyUtil.containsLocation(new LatLng(lat, _long), list, true)) {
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

        // While the map moves, the panel is hidden and the marker dimmed to half opacity. The idle
        // listener restores both.
        mMap.setOnCameraMoveStartedListener(i -> {

            addressCon.setVisibility(View.GONE);
            mapMarker.setAlpha((0.5f));

        });


    }

    /**
     * Only the GPS provider is checked, so a device with network location alone counts as
     * disabled.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager lm = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void getLocation(Context context) {

        // The callback always stores the fix, even before the map exists (for example, when the
        // my-location button is tapped early). The camera is moved only once mMap is set, and the
        // resulting idle event geocodes the point.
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

    private void getAddress(float lat, float longg) throws IOException {
        // The Arabic-locale geocoder is asked for one result, and its first address line is shown.
        // If the result is empty, the panel text keeps the previous address while the empty list
        // blocks confirming.
        Geocoder geocoder = new Geocoder(MapVendors.this, localeAr);
        this.addressesAr = geocoder.getFromLocation(lat, longg, 1);

        if (addressesAr != null && addressesAr.size() > 0) {
            String address = addressesAr.get(0).getAddressLine(0);

            this.addressAr = address;

            addressTxt.setText(address);
            global_address = addressAr;
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the autocomplete fragment as well.
        autocompleteFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
