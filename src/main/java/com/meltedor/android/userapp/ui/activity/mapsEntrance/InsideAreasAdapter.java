/*
 * Lists the districts of one city from an AreasData object. When one is tapped, it asks
 * ModelController for supported areas by city and district name and saves that choice in the
 * UserLocation preferences. It then opens AreaSelectorActivity once the reply arrives. The display
 * language is fixed by the lng passed in, while the request language follows the device locale.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.AreasData;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.listener.IAreaListObserver;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.listener.AreasDistsListener;

import java.util.Locale;

public class InsideAreasAdapter extends RecyclerView.Adapter<InsideAreasAdapter.ViewHolder> {
    /**
     * Holds parallel district lists: area_en and area_ar are read with the same index for the same
     * district.
     */
    AreasData areasData;
    String lang;
    public Context context;
    AreasDistsListener listener;

    public InsideAreasAdapter(AreasData data, String lng, Context context, AreasDistsListener adapterListener){
        areasData=data;
        this.context=context;
        lang=lng;
        listener=adapterListener;
    }
    @Override
    public InsideAreasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.areas_list_item, parent, false);
        return new InsideAreasAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull InsideAreasAdapter.ViewHolder holder, int position) {
        // Exactly "en" shows English names, and any other value shows Arabic.
        if (lang.equals("en")) {
            holder.dist.setText(areasData.getArea_en().get(position));
        }else {
            holder.dist.setText(areasData.getArea_ar().get(position));

        }

    }

    @Override
    public int getItemCount() {
        // The count comes from area_en, so area_ar must have at least as many entries or binding
        // throws.
        return areasData.getArea_en().size();
    }

    /**
     * Each holder is its own observer. It attaches on click and detaches after the first reply, so
     * each click leads to at most one navigation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IAreaListObserver {
        TextView dist;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dist = itemView.findViewById(R.id.distName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignores clicks on a row that is no longer bound to an adapter position, such as
            // during removal.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (!Locale.getDefault().getLanguage().equals("en")) {

                // The English city and district names are always sent, and only the language
                // argument changes with the device locale.
                ModelController.getInstance().requestSupportedAreas("EG", areasData.getCity_en(), areasData.getArea_en().get(getAdapterPosition()), null, null,"ar");
            } else {
                ModelController.getInstance().requestSupportedAreas("EG",areasData.getCity_en(),areasData.getArea_en().get(getAdapterPosition()), null, null,"en");
            }
            ModelController.getInstance().attachToAreaListObservers(this);
            // Blanks the stored coordinates so the saved location is the picked district rather
            // than an earlier map point. Arabic and English names come from the same index.
            context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).edit().putString("latitude", "").apply();
            context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).edit().putString("longitude", "").apply();
            context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).edit().putString("cityAr", areasData.getCity_ar()).apply();
            context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).edit().putString("cityEn", areasData.getCity_en()).apply();
            context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).edit().putString("distAr",areasData.getArea_ar().get(getAdapterPosition())).apply();
            context.getSharedPreferences("UserLocation", Context.MODE_PRIVATE).edit().putString("distEn", areasData.getArea_en().get(getAdapterPosition())).apply();
            // The listener is notified only after all preference writes have been queued.
            listener.onItemClick();

        }

        @Override
        public void onAreaListReady() {
            // Opens the area selector through the stored context, then detaches so later area-list
            // replies do not open it again.
            Intent intent = new Intent(context.getApplicationContext(), AreaSelectorActivity.class);

            context.startActivity(intent);
            ModelController.getInstance().detachFromAreaListObservers(this);
        }
    }
}
