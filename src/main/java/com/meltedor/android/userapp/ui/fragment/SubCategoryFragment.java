/*
 * Fragment that shows one category's sub-categories for a single market in a two-column grid.
 * newInstance stores the category and market id in the arguments, onCreate reads them back, and
 * onCreateView hides sub-categories without products before binding the adapter. Tapping an item
 * opens ProductsActivity with that sub-category and the market id, the search icon starts
 * SearchProductsFragment with the market id, and onResume refreshes the cart badge from "CartDB".
 */
package com.meltedor.android.userapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Category;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.ProductsActivity;
import com.meltedor.android.userapp.ui.adapter.CategoryRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.listener.RecyclerViewItemClickListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryFragment extends Fragment implements RecyclerViewItemClickListener {
    /**
     * Key for the category in both newInstance and onCreate.
     */
    private static final String ARG_CATEGORY = "Categroy";

    /**
     * Used only as the extra key on the search intent; the arguments bundle uses
     * DataExchangeParam.ARG_MARKET_ID instead.
     */
    private static final String ARG_MARKET_ID = "MARKET_ID";

    private int mMarketId;


    private Category mCategory;

    private CategoryRecyclerViewAdapter mSubCategoryRecyclerViewAdapter;

    View rootView;

    public static SubCategoryFragment newInstance(Category category, int marketId) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        args.putInt(DataExchangeParam.ARG_MARKET_ID, marketId);
        fragment.setArguments(args);
        return fragment;
    }
    public SubCategoryFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView, which gives it the Glide manager, the
        // data and the click listener.
        mSubCategoryRecyclerViewAdapter = new CategoryRecyclerViewAdapter();
        // With no arguments, mCategory stays null and mMarketId stays 0, so onCreateView sets
        // neither the title nor the grid.
        if (getArguments() != null) {
            mCategory = (Category) getArguments().getSerializable(ARG_CATEGORY);
            mMarketId = getArguments().getInt(DataExchangeParam.ARG_MARKET_ID);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.list_view, container,false);

        rootView.findViewById(R.id.search).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent searcIntent = new Intent(getContext(), SearchProductsFragment.class);


                searcIntent.putExtra(ARG_MARKET_ID,mMarketId);

                startActivity(searcIntent);




            }
        });

        rootView.findViewById(R.id.cart_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), CartActivity.class));
            }
        });


        rootView.findViewById(R.id.show_loading2).setVisibility(View.GONE);


        ImageView button_back = rootView.findViewById(R.id.back);

        rootView.findViewById(R.id.cart_container).setVisibility(View.VISIBLE);


        // The back button finishes the host activity, reached by casting getContext().
        if(button_back!=null) {
            button_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        ((Activity) getContext()).finish();
                }
            });
        }






        if(mCategory != null) ((TextView)rootView.findViewById(R.id.title)).setText(mCategory.getCatName());

        if(mCategory != null){


            mSubCategoryRecyclerViewAdapter.setGlideManager(Glide.with(SubCategoryFragment.this));
            List<Category> categories = new ArrayList<>();

            // Keep only the sub categories that have products
            for(int i=0;i<mCategory.getSubCategories().size();i++){

                // Only sub-categories with at least one product are kept; for example, counts of
                // 4, 0 and 2 leave two grid items.
                if(mCategory.getSubCategories().get(i).getNoOfProducts() > 0){

                    categories.add(mCategory.getSubCategories().get(i));

                }

            }

            // Writes the filtered list back into the category held in the arguments, so a later
            // onCreateView filters an already filtered list with the same result.
            mCategory.setSubCategories(categories);

            mSubCategoryRecyclerViewAdapter.setCategories(mCategory.getSubCategories());
            mSubCategoryRecyclerViewAdapter.onItemClickListener(SubCategoryFragment.this);
            // Two columns per row.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
            RecyclerView marketListRecyclerView = rootView.findViewById(R.id.rv_market_list);
            marketListRecyclerView.setLayoutManager(mLayoutManager);
            marketListRecyclerView.setAdapter(mSubCategoryRecyclerViewAdapter);

        }
        return rootView;
    }
    @Override
    public void onItemClick(View view, int position) {
        Log.e("herehere",mMarketId+"hhyy");

        Intent intent = new Intent(getActivity(), ProductsActivity.class);
        // position indexes the adapter's filtered list, so the matching sub-category is passed on.
        intent.putExtra(DataExchangeParam.ARG_CATEGORY, mSubCategoryRecyclerViewAdapter.getItem(position));
        intent.putExtra(DataExchangeParam.ARG_MARKET_ID, mMarketId);
        ((getActivity())).startActivity(intent);

    }

    /**
     * Relies on rootView, which onCreateView sets before onResume runs in the fragment lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();






        rootView.findViewById(R.id.count_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext() , CartActivity.class));
            }
        });

        // Same badge rule as elsewhere: count all cart rows on the main thread, close the
        // database, show the count when it is positive, hide it otherwise.
        AppDatabase db = Room.databaseBuilder(getContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        int size2=db.TransactionsDao().getAll().size();
        db.close();
        if(size2 >0 ){
            ((TextView)rootView.findViewById(R.id.count_cart)).setText(""+size2);
            rootView.findViewById(R.id.count_cart).setVisibility(View.VISIBLE);

        } else {
            rootView.findViewById(R.id.count_cart).setVisibility(View.GONE);
        }

    }
}
