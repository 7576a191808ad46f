package com.meltedor.android.userapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.fragment.AreaSelectorFragment;

/**
 * Home screen. It hosts AreaSelectorFragment, which brings its own drawer, toolbar row and
 * category grid; sign-in results started by the fragment come back to the fragment itself.
 */
public class AreaSelectorActivity extends AppCompatActivity {
    private static final String AREA_FRAGMENT_TAG = "areaSelectorFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        // After a recreation the fragment manager restores the fragment by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, AreaSelectorFragment.newInstance(), AREA_FRAGMENT_TAG)
                    .commit();
        }
    }
}
