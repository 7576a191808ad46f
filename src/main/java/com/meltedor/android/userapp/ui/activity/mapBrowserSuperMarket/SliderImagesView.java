/*
 * Shows a horizontal, scrollable strip of images whose sources arrive as the string array extra
 * "list", drawn by OrderImageRecyclerShowDetails.
 */
package com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.adapter.OrderImageRecyclerShowDetails;

public class SliderImagesView extends AppCompatActivity {
RecyclerView recycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_image);
        recycler= findViewById(R.id.list_items);
        recycler.setNestedScrollingEnabled(true);
        recycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL , false);
        recycler.setLayoutManager(linearLayoutManager4);
        // The intent's extras must be present and hold "list"; the adapter also receives this
        // activity, the flag false and this activity's Glide request manager.
        OrderImageRecyclerShowDetails adapter = new OrderImageRecyclerShowDetails(getIntent().getExtras().getStringArray("list")
        , this, false, Glide.with(this));
        recycler.setAdapter(adapter);
    }
}
