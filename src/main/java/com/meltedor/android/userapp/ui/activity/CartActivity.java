package com.meltedor.android.userapp.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.fragment.CartFragment;

/**
 * Cart screen. It hosts CartFragment, which reads this activity's extras ("ThisIsMarket" /
 * "ThisIsMain") when it opens checkout and finishes this activity on back or checkout.
 */
public class CartActivity extends AppCompatActivity {
    private static final String CART_FRAGMENT_TAG = "cartFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, CartFragment.newInstance(), CART_FRAGMENT_TAG)
                    .commit();
        }
    }
}
