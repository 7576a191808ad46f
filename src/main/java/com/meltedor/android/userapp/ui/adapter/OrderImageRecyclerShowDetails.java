/*
 * Shows images from a string array of paths or URLs through the supplied Glide manager. When value
 * is true, tapping any image opens SliderImagesView with the whole array under the extra "list".
 * When value is false, rows get no click listener.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SliderImagesView;

public class OrderImageRecyclerShowDetails extends RecyclerView.Adapter<OrderImageRecyclerShowDetails.ViewHolder>{

    Context context;

    String[] Paths;
    /**
     * Decides whether rows open the full-screen slider when tapped; it is fixed for the adapter's
     * life.
     */
    boolean value;
    /**
     * The caller's Glide manager, used for every load without a null check, so it must not be
     * null.
     */
    private RequestManager mGlideManager;

    public OrderImageRecyclerShowDetails(String[] Paths, Context context,boolean value,RequestManager mGlideManager) {

        this.Paths = Paths;
        this.context = context;
        this.value = value;
        this.mGlideManager = mGlideManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_order_item2, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.e("ggg",""+Paths[position]);
        Log.e("gggggg",""+Paths.length);


        // Glide loads whichever path or URL is at this position.
        mGlideManager.load(Paths[position]).into(holder.image_is);
        if (value){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SliderImagesView.class);
                    // Every tap passes the full array, not the tapped index, so the slider
                    // receives all the paths.
                    intent.putExtra("list",Paths);
                    context.startActivity(intent);
                }
            });
        }




    }


    @Override
    public int getItemCount() {
        // The row count is the array's length; the array is kept as passed and never resized here.
        return Paths.length;
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image_is;

        public ViewHolder(View itemView) {
            super(itemView);
            image_is = itemView.findViewById(R.id.image);

        }
    }
}
