package com.meltedor.android.userapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;

import java.util.List;
import java.util.Locale;

public class ItemsDeliveryAddressRecycler extends RecyclerView.Adapter<ItemsDeliveryAddressRecycler.ViewHolder> {
    Context context;
    List<String> address_data;

    public ItemsDeliveryAddressRecycler(Context context, List<String> address_data) {
        this.context = context;
        this.address_data = address_data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An entry containing "-" holds two language variants. Arabic locales show the part after
        // the first "-", and other locales show the part before it. For example, "East-Sharq"
        // shows "Sharq" in Arabic and "East" otherwise. Entries without "-", or ending in their
        // only "-", are shown whole.
        if (address_data.get(position).split("-").length > 1){
            if(Locale.getDefault().getLanguage().equals("ar")){
                holder.title_address.setText(address_data.get(position).split("-")[1]);
            }else {

                holder.title_address.setText(address_data.get(position).split("-")[0]);
            }
        }else {

            holder.title_address.setText(address_data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (address_data == null)
            return 0;
        else return address_data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_address;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_address = itemView.findViewById(R.id.text);
        }
    }
}
