/*
 * Lets the user pick where to deliver: it lists the signed-in user's saved addresses, shows the
 * current device location as a reverse-geocoded address, and offers entries to add an address, use
 * another location or request areas. A fix arrives through getLocation's callback, which stores
 * lat and longitude and calls getAddress to fill addressesAr, addressesEn and the location label.
 * Choosing the current location saves it to the "UserLocation" preferences and asks
 * ModelController for supported areas; the reply comes back through onAreaListReady while the
 * activity is registered between onResume and onPause. The "context" extra and App.addressContext
 * decide where back and add-new lead.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IAreaListObserver;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.MapChooseLocation;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddCheckoutMap;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;
import com.meltedor.android.userapp.ui.adapter.AddressRecycler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLocation extends AppCompatActivity implements IAreaListObserver {
    ConstraintLayout locationSettings,currentLocation,areas,anotherLocation;
    TextView location,addNew;
    ImageView back,loading_super;
    LinearLayout empty_address;
    /**
     * With addressEn, filled by getAddress from the first address line of the matching-language
     * result; neither changes when the device language is neither "ar" nor "en".
     */
    public String addressAr="";
    public String addressEn="";
    String defaultLocation="";
    String addressModel="";
    /**
     * Last fix stored by getLocation's callback; the save guard in the current-location handler
     * treats both being zero as no fix yet.
     */
    float lat=0,longitude=0;
    /**
     * One-result lists from the Arabic and English geocoders, replaced on each getAddress call;
     * index 0 supplies the city and district that get saved.
     */
    List<Address> addressesAr,addressesEn;
    RecyclerView addressRecycler;
    ArrayList<AddressModel> mAddress_list;
    private Locale localeEn = new Locale("en");
    private Locale localeAr = new Locale("ar");
    /**
     * Applied only to the loading GIF: centre-crop, then 16-pixel rounded corners, with the
     * transformed result cached on disk.
     */
    RequestOptions options = new RequestOptions().
            centerCrop()
            .transform(new CenterCrop(),new RoundedCorners(16))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    View general_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_location);
        initialViews();
    }

    private void initialViews() {
        currentLocation=findViewById(R.id.constraintLayout14);
        anotherLocation=findViewById(R.id.constraintLayout15);
        areas=findViewById(R.id.constraintLayout16);
        location=findViewById(R.id.addressDetails);
        empty_address=findViewById(R.id.empty_address);
        locationSettings=findViewById(R.id.locationSettings);
        addressRecycler=findViewById(R.id.locationRecycler);
        back=findViewById(R.id.back);
        addNew=findViewById(R.id.addNew);
        general_loading=findViewById(R.id.show_loading2);
        general_loading.setClickable(false);
        loading_super=findViewById(R.id.general_loading);
        Glide.with(ChangeLocation.this)
                .asGif()
                .apply(options)
                .load(R.drawable.waiting_red)
                .into(loading_super);
        mAddress_list=new ArrayList<>();
        // The extras and the "context" string must both be present here. With "checkout", back
        // simply finishes and add-new is offered; any other value hides add-new and sends back to
        // AreaSelectorActivity, clearing activities above it.
        if (getIntent().getExtras().getString("context").equals("checkout")){
            locationSettings.setVisibility(View.GONE);
            back.setOnClickListener(c->finish());
            addNew.setVisibility(View.VISIBLE);
        }
        else{
            locationSettings.setVisibility(View.VISIBLE);
            addNew.setVisibility(View.GONE);
            back.setOnClickListener(c->{
                Log.e("checkContext","checkContext");
                Intent intent=new Intent(ChangeLocation.this,AreaSelectorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            });
        }
        addNew.setOnClickListener(c->{
            // This branch reads the shared App.addressContext, not the intent extra above; both
            // targets finish this screen after starting the map.
            if (App.addressContext.equals("checkout")) {
                Intent i = new Intent(ChangeLocation.this, AddCheckoutMap.class);
                App.addressContext = "checkout";
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(ChangeLocation.this, MapChooseLocation.class);
                i.putExtra("checkout", "from_main");
                App.addressContext = "main";
                startActivity(i);
                finish();
            }
        });

        // Requests fine location under code 1, or starts a fix at once when it is already granted;
        // the answer to a request arrives in onRequestPermissionsResult.
        checkLocation();
        // Saved addresses load only for a signed-in user; otherwise the list and the empty
        // placeholder keep their layout defaults.
        if (ModelController.getInstance().getModel().getUser()!=null){
            getUserAddresses();
        }
        else{
            Log.e("UserIsEmpty","Please Login first");
        }
        anotherLocation.setOnClickListener(c->{
            // Request code 2 marks this path so that a later grant also opens FirstScreen, as the
            // else branch does.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                // You can request the permission here
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            } else {
                // Permission has already been granted
                // You can proceed with the action here
                getLocation(this);
                // FirstScreen is started right after getLocation returns, without depending on the
                // fix it reports.
                startActivity(new Intent(this, FirstScreen.class));
            }
        });

        areas.setOnClickListener(c->{
            startActivity(new Intent(this, RequestAreas.class));
        });

        currentLocation.setOnClickListener(v->{
            // The first branch runs only when neither fine nor coarse permission is held; both
            // branches start a fix, and only the second can save.
            if (ActivityCompat.checkSelfPermission(ChangeLocation.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(ChangeLocation.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                getLocation(this);
            } else {
                // getLocation does not return the fix; the guard below reads lat, longitude and
                // the address lists as they stand, and only getLocation's callback updates them
                // through getAddress.
                getLocation(this);
                // addressesAr and addressesEn are read at index 0 here, so both must hold at least
                // one result from getAddress before anything is saved.
                if ((lat!=0 ||longitude!=0) && addressesAr != null && !addressesAr.isEmpty()
                        && addressesEn != null && !addressesEn.isEmpty()) {
                    // All six values go to the private "UserLocation" preferences, each through
                    // its own editor and apply(); city comes from getAdminArea() and district from
                    // getSubAdminArea() of each language's first result.
                    getSharedPreferences("UserLocation",0).edit().putString("latitude",String.valueOf(lat)).apply();
                    getSharedPreferences("UserLocation",0).edit().putString("longitude",String.valueOf(longitude)).apply();
                    getSharedPreferences("UserLocation",0).edit().putString("cityAr",addressesAr.get(0).getAdminArea()).apply();
                    getSharedPreferences("UserLocation",0).edit().putString("cityEn",addressesEn.get(0).getAdminArea()).apply();
                    getSharedPreferences("UserLocation",0).edit().putString("distAr",addressesAr.get(0).getSubAdminArea()).apply();
                    getSharedPreferences("UserLocation",0).edit().putString("distEn",addressesEn.get(0).getSubAdminArea()).apply();
                    // Same rule as AreasAdapter: any default language other than "en" asks for
                    // Arabic area names, so a German device sends "ar".
                    if (!Locale.getDefault().getLanguage().equals("en")) {
                        ModelController.getInstance().requestSupportedAreas("EG",null,null,String.valueOf(lat),String.valueOf(longitude),"ar");
                    }
                    else{
                        ModelController.getInstance().requestSupportedAreas("EG",null,null,String.valueOf(lat),String.valueOf(longitude),"en");
                    }
                    // The loading overlay stays up until onAreaListReady hides it.
                    general_loading.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    /**
     * Keeps the first value of the last metadata entry keyed "user_addresses" that has any values,
     * then parses that string as a JSON array of address objects.
     */
    public void getUserAddresses() {
        //addresses
        for (int i = 0; i< ModelController.getInstance().getModel().getUser().getMetaData().size(); i++){
            if( ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")
                    && (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()
                    ||  ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().size()>0)){
                addressModel= ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
            }
        }
        if (!addressModel.isEmpty()) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(addressModel);
                // Each object needs all eight keys; a missing one throws JSONException, which ends
                // parsing while objects read before it stay in mAddress_list. For example, if the
                // third of five lacks "floor", the list shows two.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AddressModel locationItem = new AddressModel();
                    locationItem.setCity(jsonObject.getString("city"));
                    locationItem.setCoordinates(jsonObject.getString("coordinates"));
                    locationItem.setStreet(jsonObject.getString("street"));
                    locationItem.setBuilding(jsonObject.getString("building"));
                    locationItem.setDist(jsonObject.getString("dist"));
                    locationItem.setFloor(jsonObject.getString("floor"));
                    locationItem.setFlat(jsonObject.getString("flat"));
                    locationItem.setSelected(jsonObject.getBoolean("selected"));
                    mAddress_list.add(locationItem);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty list, whether from no stored addresses or a parse failure on the first object,
        // shows the placeholder instead of the recycler.
        if (mAddress_list.size() == 0){
            addressRecycler.setVisibility(View.GONE);
            empty_address.setVisibility(View.VISIBLE);
        }
        else{
            addressAdapter = new AddressRecycler(ChangeLocation.this,mAddress_list,defaultLocation);
            addressRecycler.setNestedScrollingEnabled(true);
            addressRecycler.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
            addressRecycler.setLayoutManager(linearLayoutManager);
            addressRecycler.setAdapter(addressAdapter);
        }
    }
    AddressRecycler addressAdapter;
    /**
     * Looks up the same point twice, in Arabic and English, one result each; the label shows only
     * the result matching a device language of exactly "ar" or "en", so any other language leaves
     * it as it was.
     */
    private void getAddress(float latitude, float longitude) throws IOException {
        Geocoder geocoder = new Geocoder(ChangeLocation.this, localeAr);
        Geocoder geocoderEn = new Geocoder(ChangeLocation.this, localeEn);
        addressesAr = geocoder.getFromLocation(latitude, longitude , 1);
        addressesEn = geocoderEn.getFromLocation(latitude, longitude , 1);
        if (addressesAr != null && addressesAr.size() > 0 && Locale.getDefault().getLanguage().equals("ar")) {
            addressAr = addressesAr.get(0).getAddressLine(0);
            location.setText(addressAr);
            location.setVisibility(View.VISIBLE);
        }
        if (addressesEn != null && addressesEn.size() > 0 && Locale.getDefault().getLanguage().equals("en")) {
            addressEn = addressesEn.get(0).getAddressLine(0);
            location.setText(addressEn);
            location.setVisibility(View.VISIBLE);
        }
    }
    public void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // You can request the permission here
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            getLocation(this);
        }
    }
    /**
     * Overwrites lat and longitude with the fix SingleShotLocationProvider reports, then
     * reverse-geocodes it; anything needing the address must read it after this callback has run.
     */
    public void getLocation(Context context) {
        SingleShotLocationProvider.requestCurrentLocation(context,
                coordinates -> {
                    lat = coordinates.latitude;
                    longitude = coordinates.longitude;
                    getAddress(lat, longitude);
                });
    }
    /**
     * Reports only whether the GPS provider is switched on.
     */
    public boolean isGPSEnabled(Context mContext){
        LocationManager lm = (LocationManager)
                mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * OK opens the system location settings under request code 1234, whose return is handled in
     * onActivityResult; Not now just cancels the dialog.
     */
    public void displayPromptForEnablingGPS(Activity activity) {
        final AlertDialog.Builder builder =new AlertDialog.Builder(activity);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = activity.getString(R.string.enable_gps);
        builder.setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok),
                        (d, id) -> {
                            startActivityForResult(new Intent(action),1234);
                            d.dismiss();
                        })
                .setNegativeButton(activity.getString(R.string.not_now),
                        (d, id) -> d.cancel());
        builder.create().show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with RESULT_CANCELED on code 1234 starts a fix; any other code or result opens
        // location settings again under 1234.
        if (requestCode == 1234 && resultCode == Activity.RESULT_CANCELED) {
            getLocation(this);
        } else startActivityForResult( new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),1234);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered once while this screen is in front, so replies to FirstScreen's requests
        // (opened from here) do not reach it.
        ModelController.getInstance().attachToAreaListObservers(this);
    }

    @Override
    protected void onPause() {
        // Detaching before super pairs with the attach in onResume, so this screen is off the
        // observer list while paused.
        ModelController.getInstance().detachFromAreaListObservers(this);
        super.onPause();
    }

    /**
     * Called through the observer after requestSupportedAreas; it hides the loader, then either
     * explains there is no delivery here or opens AreaSelectorActivity and finishes.
     */
    @Override
    public void onAreaListReady() {
        if (ModelController.getInstance().getSupportedAreas()!=null && ModelController.getInstance().getSupportedAreas().getData()!=null) {
            Log.e("checkAreas","areasReady! "+ModelController.getInstance().getSupportedAreas().getData().size());
        }
        general_loading.setVisibility(View.GONE);
        // A null response, null data and an empty list are all treated alike as no coverage.
        if (ModelController.getInstance().getSupportedAreas()==null || ModelController.getInstance().getSupportedAreas().getData()==null || ModelController.getInstance().getSupportedAreas().getData().size()==0) {
            new AlertDialog.Builder(ChangeLocation.this)
                    .setTitle(R.string.noDeliverHere)
                    .setMessage(R.string.checkAreas)
                    .setPositiveButton(R.string.close,(dialog,which)->{
                        dialog.dismiss();
                    })
                    .setIcon(R.drawable.danger)
                    .show();
        }
        else {
            Intent intent=new Intent(ChangeLocation.this,AreaSelectorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.e("checkIntent","working?");
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 comes from checkLocation and only starts a fix; code 2 comes from the
        // another-location entry and also opens FirstScreen.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow
                    // in your app.
                    getLocation(this);
                } else {
                    // Permission is denied. Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(this, "Permission denied to access your location", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow
                    // in your app.
                    getLocation(this);
                    startActivity(new Intent(this, FirstScreen.class));
                } else {
                    // Permission is denied. Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(this, "Permission denied to access your location", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
