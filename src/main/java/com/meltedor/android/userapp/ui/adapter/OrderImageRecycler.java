/*
 * Shows the images picked for an order and reports taps on an image or its close button to a
 * listener by position. Paths and UriTypes are parallel lists held by reference. Row i shows
 * UriTypes[i] when it is non-null and loads Paths[i] otherwise. The row count comes from Paths, so
 * UriTypes must be at least as long. The listener acts on those positions, and the adapter must be
 * notified after the lists change so the rows match.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.listener.lisen_to_image_changed;

import java.util.ArrayList;

public class OrderImageRecycler extends RecyclerView.Adapter<OrderImageRecycler.ViewHolder>{

    Context context;
   lisen_to_image_changed lisen;
    /**
     * Holds the image path for each row; its size sets the row count.
     */
    ArrayList<String> Paths;
    /**
     * Holds the Uri for each row, or null where only a path exists.
     */
    ArrayList<Uri> UriTypes;

    public OrderImageRecycler(ArrayList<String> Paths, ArrayList<Uri> UriTypes, Context context, lisen_to_image_changed lisen) {

        this.UriTypes = UriTypes;
        this.lisen = lisen;
        this.Paths = Paths;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_order_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //UriTypes Uri image and Paths strings Path of image
        Log.e("rree",Paths.get(position));
        // A non-null Uri is set directly on the ImageView. Otherwise Glide loads the path, using
        // the adapter's context.
        if (UriTypes.get(position) != null){
            holder.image_is.setImageURI(UriTypes.get(position));
        }else{
            Glide.with(context).load(Paths.get(position)).into(holder.image_is);
        }

            holder.image_is.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position this row was bound at. It stays fixed until the row is
                    // bound again.
                    lisen.OnChangeImage(position);
                }
            });

            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the listener to remove the image at the bound position; the adapter
                    // itself changes neither list.
                    lisen.OnRemoveImage(position);
                }
            });




    }


    @Override
    public int getItemCount() {
        return Paths.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // UriTypes Uri image and Paths strings Path of image
        ImageView image_is,close;


        public ViewHolder(View itemView) {
            super(itemView);
            image_is = itemView.findViewById(R.id.image);
            close = itemView.findViewById(R.id.close);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    }
}
