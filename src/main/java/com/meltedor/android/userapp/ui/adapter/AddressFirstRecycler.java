/*
 * Lists stored address strings, followed by two fixed rows: one that delivers to the current
 * location and shows the `current` text, and one that picks a spot on a map. Both fixed rows sit
 * after the list entries. Every row uses the address_item_dialog layout. Tapping any row opens
 * addNewAddressActivity with the row's adapter position, so that screen tells the fixed rows apart
 * from stored entries by position alone.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.addresses.addNewAddressActivity;

import java.util.ArrayList;

public class AddressFirstRecycler extends RecyclerView.Adapter<AddressFirstRecycler.ViewHolder>{

    Context context;
    ArrayList<String> address_data;
    String current;
    public AddressFirstRecycler(Context context ,ArrayList<String> address_data,String current){
        this.context = context;
        this.address_data = address_data;
        this.current = current;
    }
    @NonNull
    @Override
    public AddressFirstRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_dialog ,parent ,false);
        return new AddressFirstRecycler.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressFirstRecycler.ViewHolder holder, int position) {
        // With three stored entries, positions 0 to 2 are those entries, position 3 is the
        // current-location row and position 4 is the map row. The arrow is set on every bind,
        // visible on both fixed rows and gone on stored entries, because a recycled view keeps
        // whatever visibility it last had.
        if(position == address_data.size() + 1){
            holder.icon.setImageResource(R.drawable.red_mylocation);
            holder.title_address.setText("إختيار موقع أخر");
            holder.desc_address.setText("إختر موقع على الخريطة");
            holder.itemView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }else if(position == address_data.size()){
            holder.icon.setImageResource(R.drawable.current_location);
            holder.title_address.setText("التوصيل الى الموقع الحالي");
            holder.desc_address.setText(current);
            holder.itemView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }else{
            // Entries are read as "-"-separated parts. Part 0 follows the billing city in the
            // title, and parts 1 to 3 form the description. An entry with fewer than four parts
            // clears both texts.
            String[] array = address_data.get(position).split("-");
            Log.e("ddfdfsc", address_data.get(position));
            if(array.length > 3){
                // The city comes from the user's billing data in the model singleton, so a user
                // must be loaded there before binding. For example, "A-B-C-D-E" gives the title
                // "<city>, A" and the description "B , C , D"; the part "E" is never shown.
                holder.title_address.setText(ModelController.getInstance().getModel().getUser().getBilling().getCity()+", "+array[0]);
                holder.desc_address.setText(array[1]+" , "+array[2]+" , "+array[3]);
            }else{
                holder.title_address.setText("");
                holder.desc_address.setText("");
            }
            holder.icon.setImageResource(R.drawable.red_placeholder);
            holder.itemView.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows beyond the list, so an empty list still shows the two fixed rows at
        // positions 0 and 1.
        return address_data.size() + 2;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title_address;
        TextView desc_address;
        ImageView icon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_address = itemView.findViewById(R.id.title);
            desc_address = itemView.findViewById(R.id.desc);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
            // The position extra is the raw adapter position, so a fixed row sends
            // address_data.size() or address_data.size() + 1.
            Intent intent = new Intent(context ,addNewAddressActivity.class);
            intent.putExtra("address" ,true);
            intent.putExtra("position" ,getAdapterPosition());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
