/*
 * Shows nearby stores on a map around the user's GPS fix and opens a store's page from its info
 * window. The first fix and the ready map can arrive in either order, and whichever comes second
 * triggers loadData. loadData requests stores for "lat,long" and adds one category-icon marker for
 * each store whose coordinates parse. The fetched list is kept in marketList so an info-window
 * click can be matched back to its store, which is then published through App's static fields
 * before MarketDataActivity starts. With GPS off, a dialog offers the location settings; a missing
 * permission is requested and then handled in onRequestPermissionsResult.
 */
package com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.SuperMarketsResponse2;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapBrowserActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private Marker myMarker;
    private  ProgressBar progressBar;
    /**
     * Current zoom, kept between 10 and 18 by the plus and minus buttons; it starts at the
     * maximum, so at first only zooming out has an effect.
     */
    float zoom_value = 18;
    /**
     * Last fix as decimal strings. Null means no fix yet, and getLocation and onMapReady use this
     * to decide which of them loads the stores.
     */
    private String lat , _long;
    /**
     * One MarkerOptions is reused for every store marker; its position, title, snippet and icon
     * are overwritten before each addMarker.
     */
    private MarkerOptions options = new MarkerOptions();
    /**
     * Gets one entry per store marker added in loadData.
     */
    private ArrayList<MarkerData> markersData= new ArrayList<>();
    /**
     * Stores from the last response, searched by onInfoWindowClick; the list is cleared on each
     * response.
     */
    private List<SuperMarket> marketList = new ArrayList<>();
    /**
     * Marker icons picked by the category checks in loadData; index 4 is the fallback.
     */
    int [] named_image = {
        R.drawable.dessert,
            R.drawable.meats,
            R.drawable.milks,
            R.drawable.pharmacy,
            R.drawable.restaurant,
            R.drawable.vegetables,
            R.drawable.fakha,
            R.drawable.asl
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_browser);
        ImageView back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(v -> {
                finish();
            });
        }
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        progressBar = findViewById(R.id.progressBar4);
        findViewById(R.id.mylocation).setVisibility(View.GONE);
        mapFragment.getMapAsync(this);
        findViewById(R.id.minus).setOnClickListener(v->{
            if(mMap != null){
                // Example: starting at 18, each minus tap lowers the zoom to 17, 16 and so on down
                // to 10, after which taps do nothing; plus stops at 18.
                if(zoom_value > 10){
                    zoom_value--;
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom_value));
                }
            }
        });

        findViewById(R.id.plus).setOnClickListener(v->{
            if(mMap != null){
                if(zoom_value < 18){
                    zoom_value++;
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom_value
                    ));

                }
            }
        });
        // With GPS on and the permission missing, request code 1 is answered in
        // onRequestPermissionsResult; with the permission held, a fix is requested at once.
        if (isGPSEnabled(MapBrowserActivity.this)) {
            int val = ContextCompat.checkSelfPermission(MapBrowserActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (val != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions(MapBrowserActivity.this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 1);

                }
            } else {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                ActivityCompat.requestPermissions(MapBrowserActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 22);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    getLocation(MapBrowserActivity.this);
                }
            }
        } else {
            // The positive button opens location settings with request code 1234, which
            // onActivityResult handles; the negative button closes this screen.
            new AlertDialog.Builder(MapBrowserActivity.this)
                    .setTitle(R.string.open_gps)
                    .setMessage(R.string.open_gps_msg)
                    .setPositiveButton(R.string.open_now,
                            (dialog, which) -> {
                                Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(it, 1234);
                            })
                    .setNegativeButton(R.string.not_now, (dialog, which) -> {
                        finish();
                        dialog.dismiss();
                    })
                    .show();
        }
    }


    /**
     * Only the GPS provider counts as enabled.
     */
    public boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requests one fix. The callback parses the string coordinates back into doubles for the
     * camera and for a 100 by 100 pixel position marker, so each call adds another marker.
     */
    public void getLocation(Context context) {
        SingleShotLocationProvider.requestCurrentLocation(context, GPSCoordinates -> {
            // Worked out before lat is overwritten, so it is true only for the first fix this
            // activity receives.
            boolean firstFix = lat == null;
            lat = "" + GPSCoordinates.latitude;
            _long ="" + GPSCoordinates.longitude;
            if (mMap != null) {
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(_long)), zoom_value));
                LatLng l = new LatLng(Double.parseDouble(lat), Double.parseDouble(_long));
                Bitmap  smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.marker)).getBitmap(), 100, 100, false);

                MarkerOptions options = new MarkerOptions();
                options.position(l)
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                mMap.addMarker(options);
                // The stores are loaded around the first fix; onMapReady loads them when the fix
                // came before the map.
                if (firstFix) loadData();
            }
        }) ;
    }

    /**
     * This activity is registered as the marker and info-window listener before the permission
     * check, so store markers stay clickable without location. Without fine or coarse permission,
     * the method returns before enabling my-location and before loading stores.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("res_val", "here1");

        mMap = googleMap;

        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getLocation(this);
                mMap.setMyLocationEnabled(true);
        if (lat != null) loadData();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Stores are matched by title plus a snippet rebuilt in loadData's format, e.g. fees 10
        // and duration "30 min" give "Delivery Fees :10 , 30 min". The first match wins, so any
        // change to the format must be made in both places.
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        for(SuperMarket m: marketList){
            String position = "Delivery Fees :" + m.getMarketDeliveryFees() + " , " + m.getMarketDeliveryDuration();
            if(m.getMarketName().equals(title) && position.equals(snippet)){
                Intent mm =  new Intent(getApplicationContext() , MarketDataActivity.class);
                mm.putExtra(DataExchangeParam.ARG_MARKET_ID, m.getId());
                // Besides the id in the intent extra, the chosen store is published through App's
                // static fields.
                App.CLICKED_SHOP = m.getMarketName();
                App.CLICKED_SHOP_ID = m.getId();
                App.SelectedSuperMarket = m;
                App.accept_coupons = m.isAccept_coupons();
                startActivity(mm);
                break;
            }
        }
    }


    /**
     * Callers run this only once lat is set; otherwise the query string would be "null,null". The
     * request is asynchronous, and markers are added in onResponse.
     */
    private void loadData(){
        Log.e("res_val", "load data");
        StoreAPIInterface sapii = ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/");
        Log.e("checkMapVendor", lat + "  " + _long);
        retrofit2.Call<SuperMarketsResponse2> call = sapii.getSuperMarketsMap(lat + "," + _long);
        call.enqueue(new Callback<SuperMarketsResponse2>() {
            @Override
            public void onResponse(retrofit2.Call<SuperMarketsResponse2> call, Response<SuperMarketsResponse2> response) {
                Log.e("res_val", "result here");
                // The list is cleared before the null check, so a null body leaves no stores to
                // match and the progress bar visible.
                marketList.clear();
                if (response.body() == null || response.body().getData() == null )
                    return;
                else {
                    List<SuperMarket> marketTheList = response.body().getData();
                    marketList.addAll(marketTheList);
                    Log.e("res_val" , "load data size" + marketList.size());
                    // Hands this same list to the Model singleton.
                    Model.getInstance().setMarketList(marketList);
                    for (SuperMarket m : marketList) {
                        // A market whose coordinate is not a number is skipped, and the loop goes on
                        // with the remaining markets.
                        double markerLat, markerLng;
                        try {
                            markerLat = Double.parseDouble(m.getMarketCoords().getLat());
                            markerLng = Double.parseDouble(m.getMarketCoords().getLong());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        LatLng latLng = new LatLng(markerLat, markerLng);
                        // Each store is recorded with the same title and snippet as its marker.
                        markersData.add(new MarkerData(latLng, m.getMarketName(), "Delivery Fees :" + m.getMarketDeliveryFees() + " , " + m.getMarketDeliveryDuration()));
                        options.position(new LatLng(markerLat, markerLng));
                        options.title(m.getMarketName());
                        options.snippet("Delivery Fees :" + m.getMarketDeliveryFees() + " , " + m.getMarketDeliveryDuration());
                        // marker icon chosen by market category
                        int icon_Image = named_image[4];
                        // Compares against seven fixed category labels, with two of them mapping
                        // to index 5; an unmatched or null category keeps index 4.
                        if ("سوبرماركت".equals(m.getMarketCat()))
                            icon_Image = named_image[5];
                        else if ("جزارة".equals(m.getMarketCat()))
                            icon_Image = named_image[1];
                        else if ("منتجات ألبان".equals(m.getMarketCat()))
                            icon_Image = named_image[2];
                        else if ("حلواني".equals(m.getMarketCat()))
                            icon_Image = named_image[0];
                        else if ("مطعم".equals(m.getMarketCat()))
                            icon_Image = named_image[4];
                        else if ("بن / عسل".equals(m.getMarketCat()))
                            icon_Image = named_image[7];
                        else if ("خضار / فاكهه".equals(m.getMarketCat()))
                            icon_Image = named_image[5];
                        // Scales the icon to 32 by 44 pixels; the cast requires each listed
                        // resource to be a bitmap drawable.
                        Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable) ContextCompat.getDrawable(MapBrowserActivity.this, icon_Image)).getBitmap(), 32, 44, false);
                        options.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                        mMap.addMarker(options);
                    }
                    progressBar.setVisibility(View.GONE);
                }


            }
            @Override
            public void onFailure(Call<SuperMarketsResponse2> call, Throwable t) {
                // Failures are only logged, and the progress bar stays visible.
                Log.e("ModelController", "Failed to get super Markets Data", t);
            }
        });

    }
    /**
     * Only request code 1 with a grant is acted on: it fetches a fix and turns on my-location if
     * the map exists. Code 22 and denials are passed over.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation(MapBrowserActivity.this);
            if (mMap != null) mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
                // resultCode 0 equals RESULT_CANCELED, and with request 1234 it triggers a fix
                // request; every other result, for any request code, opens location settings again
                // with 1234.
                if (requestCode == 1234 && resultCode == 0) {
                    getLocation(MapBrowserActivity.this);
                } else {
                    Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(it, 1234);
                }
        }
}
