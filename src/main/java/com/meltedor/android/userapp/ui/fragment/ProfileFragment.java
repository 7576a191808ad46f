/*
 * Shows the signed-in user's profile screen: name, phone and email from the shared user model,
 * plus a list of saved delivery addresses. The addresses are read from the user's metadata entry
 * "user_addresses", whose first value is parsed as a JSON array into AddressModel objects and
 * handed to an AddressRecycler adapter. Swiping a row right asks the adapter to edit it and
 * swiping left asks it to remove it. While the window is attached, the screen is registered as a
 * user-data observer, and each update rebuilds the list and the adapter. A separate location path
 * checks the network provider and the location permission, then reverse-geocodes one fix into
 * currentLocation.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.listener.IUserDataUpdateObserver;
import com.meltedor.android.userapp.ui.activity.AppScreen;
import com.meltedor.android.userapp.ui.activity.addresses.MapProfile;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;
import com.meltedor.android.userapp.ui.adapter.AddressRecycler;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Activity despite its name. It receives user-data updates through IUserDataUpdateObserver, and
 * onResume re-reads the user on every return to the screen.
 */
public class ProfileFragment extends AppCompatActivity implements IUserDataUpdateObserver {
    TextView Name;
    TextView email; LinearLayout container_mail;
    TextView mobileNumber;
    UserData mUser;
    Dialog dialog;
    AddressRecycler addressRecycler;
    RecyclerView address_recycler; LinearLayout empty_address;
    ArrayList<AddressModel> mAddress_list;
    /**
     * Text passed to each new AddressRecycler. It stays empty until a reverse-geocoded fix
     * arrives, so an adapter built before that receives "".
     */
    String currentLocation = "";
    /**
     * Holds the raw JSON string of saved addresses, not an AddressModel. The parse loops declare a
     * local AddressModel with the same name that shadows it. The field is not cleared between
     * updates, so a later update that finds no "user_addresses" entry parses the previous string
     * again.
     */
    String addressModel = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        TextView top = findViewById(R.id.title);
        ImageView back = findViewById(R.id.back);
        address_recycler= findViewById(R.id.address_recycler);
        empty_address= findViewById(R.id.empty_address);
        mAddress_list = new ArrayList<>();
        container_mail= findViewById(R.id.email_container);
        email = findViewById(R.id.mail);
        // The helper is attached before any adapter exists. Its callback reads the addressRecycler
        // field at swipe time, so it always acts on the most recently set adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(address_recycler);
        // Saved addresses are kept as a JSON array in the first value of the "user_addresses" meta entry
        for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
            if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                if (!ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty() || ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().size() > 0) {
                    addressModel = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);
                }
            }
        }
        if (!addressModel.isEmpty()) {
            try {
                // Every element must have all eight keys; getString and getBoolean throw
                // JSONException on a missing key. The catch ends parsing at the first bad element
                // and keeps the ones already added. For example, with three objects where the
                // second lacks "floor", the list ends with one address.
                JSONArray jsonArray = new JSONArray(addressModel);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    AddressModel addressModel = new AddressModel();
                    addressModel.setCity(object.getString("city"));
                    addressModel.setCoordinates(object.getString("coordinates"));
                    addressModel.setStreet(object.getString("street"));
                    addressModel.setBuilding(object.getString("building"));
                    addressModel.setDist(object.getString("dist"));
                    addressModel.setFloor(object.getString("floor"));
                    addressModel.setFlat(object.getString("flat"));
                    addressModel.setSelected(object.getBoolean("selected"));
                    mAddress_list.add(addressModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no parsed addresses, no adapter is created and addressRecycler stays null. The
        // recycler is hidden, so no row can be swiped.
        if (mAddress_list.size() == 0){
            address_recycler.setVisibility(View.GONE);
            empty_address.setVisibility(View.VISIBLE);
        }else {
            // The adapter is given this activity, the shared list and the current location text,
            // and is laid out as a vertical, non-reversed list.
            addressRecycler = new AddressRecycler(ProfileFragment.this, mAddress_list, currentLocation);
            address_recycler.setNestedScrollingEnabled(true);
            address_recycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            address_recycler.setLayoutManager(layoutManager2);
            address_recycler.setAdapter(addressRecycler);
        }

        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        top.setText(getString(R.string.profile_title));
        findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editProfile = new Intent(ProfileFragment.this, EditProfileFragment.class);
                editProfile.putExtra("checkout", "Notfrom_check");
                startActivity(editProfile);
            }
        });

        findViewById(R.id.edit_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapIntent = new Intent(getApplicationContext(), MapProfile.class);
                // The shared static value is set before the map screen starts, so MapProfile can
                // read "profile" as soon as it launches.
                App.addressContext = "profile";
                startActivity(mapIntent);
            }
        });

    }


    /**
     * Continues to the permission and fix step only when the network location provider is on.
     * Otherwise a dialog offers the system location settings (request code 1234); choosing "not
     * now" finishes this screen.
     */
    void GetLocation() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(this).setTitle(R.string.open_gps)
                    .setMessage(R.string.open_gps_msg)
                    .setPositiveButton(R.string.open_now, (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1234))
                    .setNegativeButton(R.string.not_now, (dialog, which) -> {finish();dialog.dismiss();})
                    .show();
        } else {
            isLocationOpend();
        }

    }

    /**
     * Without fine-location permission, this call only issues a request with code 11111 and
     * fetches nothing. When no rationale should be shown, the same request is issued a second
     * time. With permission granted, it asks for a single location fix.
     */
    public void isLocationOpend() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11111);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11111);
            }
        } else {
            SingleShotLocationProvider.requestCurrentLocation(this, new SingleShotLocationProvider.LocationCallback() {
                @Override
                public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                    try {
                        // The geocoder uses an Arabic locale and asks for at most one address. An
                        // IOException from the lookup is printed, and currentLocation then keeps
                        // its previous value.
                        Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("ar"));
                        List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            // Commas in the first address line become hyphens, so "X, Y" is stored
                            // as "X- Y". This assignment only updates the field; an adapter that
                            // already exists is not rebuilt here.
                            currentLocation = addresses.get(0).getAddressLine(0).replace(",", "-");
                        }
                        if (dialog != null && dialog.isShowing()) {
                            ArrayList<String> stringArrayList = new ArrayList<>();
                            // The list is created empty just above, so its size is 0 and the check
                            // reduces to whether the user has billing data. In that case the
                            // billing first address line becomes its only element.
                            if ((stringArrayList.size() == 0 || stringArrayList.get(0).split(",").length < 3) && ModelController.getInstance().getModel().getUser().getBilling() != null) {
                                if (ModelController.getInstance().getModel().getUser().getBilling().getAddress1() != null) {
                                    stringArrayList.clear();
                                    stringArrayList.add(ModelController.getInstance().getModel().getUser().getBilling().getAddress1());
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Drag flags are 0, so rows cannot be reordered. Only left and right swipes are enabled.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Returns false, so no item is moved.
            Toast.makeText(getApplicationContext(), "on Move", Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Captures the row's adapter position before the switch, which then chooses an edit
            // for a right swipe or a removal for a left swipe.
            int position = viewHolder.getAdapterPosition();
            switch (direction) {
                case ItemTouchHelper.RIGHT:
                    addressRecycler.editItem(position);
                    // A full data-set refresh redraws every row, which also brings the swiped row
                    // back into place after an edit.
                    addressRecycler.notifyDataSetChanged();
                    break;
                case ItemTouchHelper.LEFT:
                    addressRecycler.removeItem(position);
                    addressRecycler.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {


            // Draws under the swiped row before the row itself is drawn. A left swipe shows the
            // primary colour, a delete icon and the delete label; a right swipe shows the accent
            // colour, an edit icon and the edit label. The second pair of label-colour calls
            // passes resolved colour ints and is applied last, so those values decide the label
            // colours.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addSwipeLeftBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .addSwipeLeftActionIcon(R.drawable.ic_delete_forever_black_24dp)
                    .addSwipeLeftLabel(getString(R.string.delete))
                    .addSwipeRightLabel(getString(R.string.edit))
                    .setSwipeLeftLabelColor(R.color.white)
                    .setSwipeRightLabelColor(R.color.white)
                    .addSwipeRightBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                    .setSwipeLeftLabelColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                    .setSwipeRightLabelColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                    .addSwipeRightActionIcon(R.drawable.ic_edit_black_24dp).create().decorate();
            // The default drawing, which moves the row by dX, runs after the decoration so the row
            // is painted on top of it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so the screen receives user-data updates only while its
        // window is attached.
        ModelController.getInstance().detachFromDataUpdateObservers(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ModelController.getInstance().attachToUserDataUpdateObservers(this);
    }

    @Override
    public void onUserUpdateStatusChange(boolean login) {
        // A fresh list on each update keeps earlier entries from being duplicated. The adapter is
        // also recreated below, so it never holds the old list.
        mAddress_list = new ArrayList<>();
        for (int i = 0; i < ModelController.getInstance().getModel().getUser().getMetaData().size(); i++) {
            if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getKey().equals("user_addresses")) {
                if (ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().size() > 0 || !ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().isEmpty()) {
                    addressModel = ModelController.getInstance().getModel().getUser().getMetaData().get(i).getValue().get(0);

                }
            }
        }
        // Logs the size before parsing, so the value shown here is always 0.
        Log.e("check_list", String.valueOf(mAddress_list.size()));
        if (!addressModel.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(addressModel);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    AddressModel addressModel = new AddressModel();
                    addressModel.setCity(object.getString("city"));
                    addressModel.setCoordinates(object.getString("coordinates"));
                    addressModel.setStreet(object.getString("street"));
                    addressModel.setBuilding(object.getString("building"));
                    addressModel.setDist(object.getString("dist"));
                    addressModel.setFloor(object.getString("floor"));
                    addressModel.setFlat(object.getString("flat"));
                    addressModel.setSelected(object.getBoolean("selected"));
                    mAddress_list.add(addressModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mAddress_list.size() == 0){
            address_recycler.setVisibility(View.GONE);
            empty_address.setVisibility(View.VISIBLE);
        }else {
            // Unlike onCreate, both visibilities are set in each branch, so the list shows again
            // after an update that follows an empty state.
            address_recycler.setVisibility(View.VISIBLE);
            empty_address.setVisibility(View.GONE);
            addressRecycler = new AddressRecycler(ProfileFragment.this, mAddress_list, currentLocation);
            address_recycler.setNestedScrollingEnabled(true);
            address_recycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            address_recycler.setLayoutManager(layoutManager2);
            address_recycler.setAdapter(addressRecycler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is read again on every resume. When no user is present, the app opens AppScreen
        // and closes this screen instead of showing empty fields.
        if  ((mUser = ModelController.getInstance().getModel().getUser()) !=null) {
            Name = findViewById(R.id.name);
            Name.setText(mUser.getFirstName() + " " + mUser.getLastName());
            mobileNumber = findViewById(R.id.phone);
            String phone = mUser.getBilling().getPhone();
            String email = mUser.getEmail();
            // Show the mail container when an email is set
            if (!Strings.isNullOrEmpty(email)){
                // The email container is only ever shown here, never hidden, so it stays visible
                // after an email was once present.
                container_mail.setVisibility(View.VISIBLE);
                this.email.setText(email);
            }

            // When there is no phone number, a string resource is shown in place of the number.
            if (!Strings.isNullOrEmpty(phone))
                mobileNumber.setText(phone);
            else
                mobileNumber.setText(R.string.phone_number);
        }else {
            startActivity(new Intent(this, AppScreen.class));
            finish();
        }
    }

}
