/*
 * Shows a single checkout row that is either the saved address or an add-address prompt. The count
 * field picks the row type. When count is 2, position 0 uses the address layout and is filled from
 * the billing data and the dash-separated address string. Otherwise the add-address layout is
 * shown and left unbound. Tapping the address row opens addNewAddressActivity with the "address"
 * extra set to true, and tapping the prompt calls the listener's listen_open_dialog.
 */
package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.addresses.addNewAddressActivity;
import com.meltedor.android.userapp.ui.listener.listen_open_dialog;

public class CheckoutRecycler extends RecyclerView.Adapter<CheckoutRecycler.ViewHolder> {
    listen_open_dialog listener ;
    Context context;
    int count ;
    String address , address_city , address_area;

    public CheckoutRecycler(Context context,String address,String address_city , String address_area, int count,listen_open_dialog listener ) {
        this.listener = listener;
        this.context = context;
        this.count = count;
        this.address = address;
        this.address_city = address_city;
        this.address_area = address_area;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // This must match the test in onBindViewHolder and onClick, or a row would be filled or
        // handled as the wrong kind.
        if(position == 0  && count == 2){
            return R.layout.address_item;
        }

        return R.layout.add_address_item;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if( position == 0 && count == 2){
            // The address is split into parts at "-". For "12-B-3-7", desc_address gets the
            // billing state plus " 12", title_address2 gets the building label plus "B", and
            // desc_address2 gets the floor label, "3", the flat label and "7".
            String[] address_list = address.split("-");
            Log.e("hhhmAddress","hhhh"+address);
            // The title comes from the user's billing city, not from the address string.
            holder.title_address.setText(ModelController.getInstance().getModel().getUser().getBilling().getCity());
            if (address_list.length > 0)
                holder.desc_address.setText(ModelController.getInstance().getModel().getUser().getBilling().getState() + " " + address_list[0]);
            if (address_list.length > 1)
                holder.title_address2.setText(context.getString(R.string.building) + address_list[1]);
            else holder.title_address2.setText(context.getString(R.string.building));
            if (address_list.length > 2)
                holder.desc_address2.setText(context.getString(R.string.floor) + address_list[2]);
            if (address_list.length > 3)
                holder.desc_address2.setText(context.getString(R.string.floor) + address_list[2] + context.getString(R.string.flat) + address_list[3]);
            else
                holder.desc_address2.setText(context.getString(R.string.floor) + context.getString(R.string.flat));

        }
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, so position is only ever 0 and the count field alone
        // decides which layout it uses.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title_address , desc_address , title_address2 ,desc_address2;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_address = itemView.findViewById(R.id.title_address);
            desc_address = itemView.findViewById(R.id.desc_address);
            title_address2 = itemView.findViewById(R.id.title_address2);
            desc_address2 = itemView.findViewById(R.id.desc_address2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Repeats the getItemViewType test to tell which layout this row holds.
            if(getAdapterPosition() == 0  && count == 2){
                Intent intent = new Intent(context , addNewAddressActivity.class);
                intent.putExtra("address",true);
                context.startActivity(intent);
            }
            else {listener.listen_open_dialog();}

        }
    }
}
