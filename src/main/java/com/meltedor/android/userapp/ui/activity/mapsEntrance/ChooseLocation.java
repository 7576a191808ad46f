/*
 * Entry screen offering two paths: open the map, which needs location permission, or request new
 * areas. Opening the map sets the shared App.addressContext to "checkout" and starts FirstScreen,
 * either directly when permission is held or from onRequestPermissionsResult once fine location is
 * granted under request code 1.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;

public class ChooseLocation extends AppCompatActivity {
    TextView openMap,requestAreas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_location);
        initializeViews();
    }

    private void initializeViews() {
        openMap=findViewById(R.id.textView40);
        requestAreas=findViewById(R.id.requestAreas);
        openMap.setOnClickListener(view -> {
            // The request is made only when neither fine nor coarse location is held; holding
            // coarse alone goes straight to the map.
            if (ActivityCompat.checkSelfPermission(ChooseLocation.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(ChooseLocation.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // Permission has already been granted
                // You can proceed with the action here
                Intent i=new Intent(ChooseLocation.this, FirstScreen.class);
                // App.addressContext is shared static state that ChangeLocation's add-new button
                // reads to pick its map screen; it is set before FirstScreen starts.
                App.addressContext="checkout";
                startActivity(i);
            }
        });
        requestAreas.setOnClickListener((v)-> startActivity(new Intent(this, RequestAreas.class)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only code 1 is handled, matching the request above; a grant repeats the direct path,
            // and a denial shows a toast and stays on this screen.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow
                    // in your app.
                    Intent i=new Intent(ChooseLocation.this, FirstScreen.class);
                    App.addressContext="checkout";
                    startActivity(i);
                } else {
                    // Permission is denied. Disable the
                    // functionality that depends on this permission.
                    Toast.makeText(this, "Permission denied to access your location", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
