/*
 * Shows a list of cities, each row holding a collapsible nested list of its districts.
 * onBindViewHolder picks Arabic or English names from the device language, builds an
 * InsideAreasAdapter from that row's AreasData and the shared AreasDistsListener, and attaches it
 * to the row's inner RecyclerView. Every inner list draws views from one RecycledViewPool owned by
 * this adapter. Tapping a row, handled in ViewHolder, expands or collapses its district list.
 */
package com.meltedor.android.userapp.ui.activity.mapsEntrance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.AreasData;
import com.meltedor.android.userapp.ui.listener.AreasDistsListener;

import java.util.ArrayList;
import java.util.Locale;

public class AreasAdapter extends RecyclerView.Adapter<AreasAdapter.ViewHolder>{
    ArrayList<AreasData>areasData;
    Context context;
    /**
     * Created once in the constructor and handed to every row's inner list, so district views
     * scrolled out of one city can be reused by another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    AreasDistsListener areasDistsListener;
    //constructor

    public AreasAdapter(ArrayList<AreasData> areasData, Context context,AreasDistsListener areasDistsListener) {
        this.areasData = areasData;
        this.context=context;
        this.areasDistsListener=areasDistsListener;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }
    //    interface return View Holder
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_item, parent, false);
        ViewHolder vh = new ViewHolder(v); // pass the view to View Holder
        return vh;
    }
    //    return Binding ViewHolder
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //set data from model to view
        InsideAreasAdapter insideAreasAdapter;
        // Any default language other than exactly "en" takes the Arabic branch: on a device set to
        // French, the city shows getCity_ar() and the inner adapter receives "ar".
        if (!Locale.getDefault().getLanguage().equals("en")){
            holder.city.setText(areasData.get(position).getCity_ar());
            // A new inner adapter is built on every bind, so a recycled holder never keeps the
            // districts of the city it showed before.
            insideAreasAdapter = new InsideAreasAdapter(areasData.get(position),"ar",context,areasDistsListener);
        }
        else{
            holder.city.setText(areasData.get(position).getCity_en());
            insideAreasAdapter = new InsideAreasAdapter(areasData.get(position),"en",context,areasDistsListener);
        }

        // nested list of districts, sharing one view pool
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.areasRecycler.setLayoutManager(layoutManager);
        holder.areasRecycler.setAdapter(insideAreasAdapter);
        holder.areasRecycler.setRecycledViewPool(recycledViewPool);
        // Each bind starts collapsed with the arrow at 0 degrees, which matches the GONE test in
        // onClick; without this reset a recycled row could appear already expanded.
        holder.areasRecycler.setVisibility(View.GONE);
        holder.arrow.setRotation(0f);
    }

    @Override
    public int getItemCount() {
        //get model size
        return areasData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //    item inside row
        TextView city;
        RecyclerView areasRecycler;
        ImageView arrow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //    object declaration
            city = itemView.findViewById(R.id.textView2);
            arrow = itemView.findViewById(R.id.imageView2);
            areasRecycler = itemView.findViewById(R.id.dist_list);
            areasRecycler.setHasFixedSize(true);

            // The whole row is the tap target, and the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only GONE expands; VISIBLE or INVISIBLE collapses. The expanded state lives in the
            // holder's views, not in areasData, and is reset to collapsed when it is rebound.
            if (areasRecycler.getVisibility()==View.GONE) {
                areasRecycler.setVisibility(View.VISIBLE);
                arrow.setRotation(180f);
            }
            else {
                areasRecycler.setVisibility(View.GONE);
                arrow.setRotation(0f);
            }
        }
    }
}
