/*
 * Shows the list of delivery areas fetched through the shared ModelController singleton. onCreate
 * starts the fetch, registers this activity as an areas observer and shows a loading GIF. When the
 * data arrives, onAreasReady hides the loading, unregisters, and binds an AreasAdapter to the
 * recycler. Tapping an item shows the loading overlay again, and onDestroy unregisters once more.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.AreasModel;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.listener.IAreaListObserver;
import com.meltedor.android.userapp.ui.listener.AreasDistsListener;
import com.meltedor.android.userapp.ui.listener.onGetAreasReady;

public class RequestAreas extends AppCompatActivity implements onGetAreasReady, IAreaListObserver, AreasDistsListener {
    RecyclerView areasRecycler;
    AreasAdapter areasAdapter;
    ImageView back;
    View general_loading;
    ImageView loading_super;
    /**
     * Same Glide options as the map screen: centre-crop, corners of radius 16, and only the
     * decoded resource cached.
     */
    RequestOptions options = new RequestOptions().centerCrop().
            transform(new CenterCrop(),
                    new RoundedCorners(16)).
            diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area_screen);
        areasRecycler = findViewById(R.id.areas_recycler);
        back = findViewById(R.id.imageView5);
        ModelController.getInstance().getAllAreas();
        // The result of the getAllAreas call reaches this activity through onAreasReady.
        ModelController.getInstance().attachToAreasObservers(this);
        general_loading = findViewById(R.id.show_loading2);
        loading_super = findViewById(R.id.general_loading);
        general_loading.setVisibility(View.VISIBLE);
        Glide.with(this).asGif().
                apply(options).
                load(R.drawable.waiting_red).into(loading_super);
        back.setOnClickListener(view -> finish());
    }

    @Override
    public void onAreasReady(AreasModel areasModel) {
        general_loading.setVisibility(View.GONE);
        // Unregistering after the first result keeps later updates from rebuilding the list.
        ModelController.getInstance().detachFromAreasObservers(this);
        Log.e("checkAreas", areasModel.getData().size() + "2212");
        areasAdapter = new AreasAdapter(areasModel.getData(), this, this);
        areasRecycler.setLayoutManager(new LinearLayoutManager(RequestAreas.this));
        areasRecycler.setAdapter(areasAdapter);
        areasAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick() {
        // Nothing in this activity hides the overlay again after a tap.
        general_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAreaListReady() {

    }

    @Override
    protected void onDestroy() {
        // This covers leaving the screen before the areas arrive, when onAreasReady has not yet
        // unregistered.
        ModelController.getInstance().detachFromAreasObservers(this);
        super.onDestroy();
    }
}
