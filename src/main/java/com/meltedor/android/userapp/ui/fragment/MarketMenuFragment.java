/*
 * Shows one market's menu as a vertical list of categories and a horizontal strip of on-sale
 * offers. onAttach registers the fragment as an observer of market data and categories in
 * ModelController. onCreate reads the market from the arguments and requests its information, and
 * onCreateView builds both lists and requests the categories. Both observer callbacks look the
 * market up in the model, falling back from regular market to chain store to single dynamic
 * market, then refresh the offers or the categories. A tapped category opens a product list or a
 * subcategory screen, depending on how many top-level categories arrived, and onDetach removes the
 * observers.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Category;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.model.listener.IMarketCategoriesObserver;
import com.meltedor.android.userapp.model.listener.IMarketDataObserver;
import com.meltedor.android.userapp.ui.activity.ProductsActivity;
import com.meltedor.android.userapp.ui.activity.SubCategoryActivity;
import com.meltedor.android.userapp.ui.adapter.CategoryRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.adapter.ProductRecyclerViewAdapter;
import com.meltedor.android.userapp.ui.listener.RecyclerViewItemClickListener;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import java.io.Serializable;
import java.util.List;

public class MarketMenuFragment extends Fragment implements
        IMarketDataObserver, IMarketCategoriesObserver, RecyclerViewItemClickListener {

    private static final String ARG_MARKET_ID = "MARKET_ID";
    private SuperMarket mMarketData;
    /**
     * Market id read in onCreate; it stays 0 when the fragment has no arguments.
     */
    private int id_of_market = 0;
    View rootView;
    /**
     * True while the list shows top-level categories. False when a single top-level category was
     * replaced by its subcategories, so that taps open products directly.
     */
    boolean value_is_alot_of_one = true;

    private ProductRecyclerViewAdapter marketOfferRecyclerViewAdapter = new ProductRecyclerViewAdapter(R.layout.shopping_list_item);
    private CategoryRecyclerViewAdapter mCategoryRecyclerViewAdapter = new CategoryRecyclerViewAdapter();
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Log.e("ShowDataLog123", "ShowDataLog");
            // The arguments carry the whole SuperMarket under the "MARKET_ID" key, and its id
            // drives every later model lookup and request.
            mMarketData = (SuperMarket) getArguments().getSerializable(ARG_MARKET_ID);
            id_of_market = mMarketData.getId();
            Log.e("ShowDataLog", id_of_market + "Market");
            // onAttach, which the fragment lifecycle runs before onCreate, has already registered
            // this fragment as a market-data observer.
            ModelController.getInstance().requestMarketInformation(id_of_market);

        }
        Log.e("ShowDataLog1234", id_of_market + "Market");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.men_fragment, container, false);
        mCategoryRecyclerViewAdapter.setGlideManager(Glide.with(this));

        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_category_list);
        recyclerView.stopScroll();
        recyclerView.stopNestedScroll();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mCategoryRecyclerViewAdapter);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        marketOfferRecyclerViewAdapter.setGlideManager(Glide.with(this));

        LinearLayoutManager linearLayoutManager2;
        linearLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView2 = rootView.findViewById(R.id.rv_offers_list);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        recyclerView2.setAdapter(marketOfferRecyclerViewAdapter);

        progressBar = rootView.findViewById(R.id.pb_market_info);
        progressBar.setVisibility(View.VISIBLE);

        // Falls back to an empty SuperMarket so the on-sale check below and the view-all click
        // never see a null selected market.
        if (App.SelectedSuperMarket == null) App.SelectedSuperMarket = new SuperMarket();
        mCategoryRecyclerViewAdapter.onItemClickListener(this);

        // The offers row is made visible only when the selected market reports on-sale products;
        // otherwise it keeps the visibility set in the layout.
        if (App.SelectedSuperMarket.isHasOnsaleProducts())
            rootView.findViewById(R.id.offers_container).setVisibility(View.VISIBLE);


        rootView.findViewById(R.id.viewall_offers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens the full offers list. The title goes under "title_is" as a string resource
                // id, and the selected market's offers, cast to Serializable, go under "data".
                Intent intent = new Intent(getContext(), ProductsViewAll.class);
                intent.putExtra("title_is", R.string.offer_amp_peromotion);
                Bundle args = new Bundle();
                args.putSerializable("data", (Serializable) App.SelectedSuperMarket.getOffers());
                intent.putExtras(args);

                startActivity(intent);

            }
        });


        // Categories are requested only after the adapter and progress bar exist, since
        // showCategories writes to both.
        ModelController.getInstance().requestMarketCategories(id_of_market);

        // Shows the offers carried by the market from the arguments until onMarketDataReady
        // replaces them with the model's entry.
        marketOfferRecyclerViewAdapter.setProductList(mMarketData.getOffers());

        return rootView;
    }


    /**
     * Picks this id's model entry by the first non-null name: regular market first, then chain
     * store. If both names are null, the single dynamic market is taken without a check, and its
     * offers are shown.
     */
    @Override
    public void onMarketDataReady() {

        Log.e("ShowDataLog", "onMarketDataReady");
        if (ModelController.getInstance().getModel().getMarket(id_of_market).getMarketName() == null) {

            mMarketData = ModelController.getInstance().getModel().getChainStore(id_of_market);

            if (mMarketData.getMarketName() == null)
                mMarketData = ModelController.getInstance().getModel().getSingleDynamicMarket(id_of_market);
            Log.e("ShowDataLog1234", id_of_market + "Market");

        } else
            mMarketData = ModelController.getInstance().getModel().getMarket(id_of_market);


        marketOfferRecyclerViewAdapter.setProductList(mMarketData.getOffers());
    }

    /**
     * Registers with both observer lists before onCreate issues its request. The product-list
     * listener is taken from App's static field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ModelController.getInstance().attachToMarketCategoriesObservers(this);
        ModelController.getInstance().attachToMarketDataObservers(this);

        try {
            marketOfferRecyclerViewAdapter.setProductListListener(App.listener);
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement IProductListListener");
        }
    }


    /**
     * Unregisters both observers, so the controller no longer calls back into this fragment once
     * it is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ModelController.getInstance().detachFromMarketDataObservers(this);
        ModelController.getInstance().detachFromMarketCategoriesObservers(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the progress bar reference once the fragment is destroyed.
        progressBar = null;
    }

    /**
     * Resolves the market in the same fallback order as onMarketDataReady, and also stores the
     * dynamic market in mMarketData when that last fallback is taken, then shows the market's
     * categories.
     */
    @Override
    public void onCategoriesListChanged() {

        SuperMarket market = new SuperMarket();

        if (ModelController.getInstance().getModel().getMarket(id_of_market).getMarketName() == null) {
            market = ModelController.getInstance().getModel().getChainStore(id_of_market);
            if (market.getMarketName() == null)
                mMarketData = ModelController.getInstance().getModel().getMarket(id_of_market);

            if (market.getMarketName() == null)
                market = mMarketData = ModelController.getInstance().getModel().getSingleDynamicMarket(id_of_market);

        } else
            market = ModelController.getInstance().getModel().getMarket(id_of_market);

        showCategories(market.getCategories());
    }


    /**
     * Resets the flag, hides the progress bar and fills the adapter; a null list is only logged
     * and leaves the adapter unchanged. Example: one category A with subcategories x, y and z
     * lists x, y and z and sets the flag to false, while two categories A and B list A and B and
     * keep the flag true.
     */
    private void showCategories(List<Category> categories) {
        value_is_alot_of_one = true;
        progressBar.setVisibility(View.GONE);
        if (categories == null) {
            Log.e("ShowDataLog", "NULL");
        } else {
            Log.e("ShowDataLog", categories.size() + "SIZE");
            List<Category> subcat = categories;
            // A single top-level category is skipped and its subcategories are shown directly
            if (categories.size() == 1) {
                value_is_alot_of_one = false;
                subcat = categories.get(0).getSubCategories();
            }
            mCategoryRecyclerViewAdapter.setCategories(subcat);
        }
    }

    /**
     * After a single category was unwrapped, the tapped item is a subcategory and ProductsActivity
     * opens for it; otherwise SubCategoryActivity opens for the tapped top-level category. Both
     * receive the category and this market's id.
     */
    @Override
    public void onItemClick(View v, int pos) {

        if (!value_is_alot_of_one) {
            Intent intent = new Intent(getActivity(), ProductsActivity.class);
            intent.putExtra(DataExchangeParam.ARG_CATEGORY, mCategoryRecyclerViewAdapter.getItem(pos));
            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, id_of_market);
            getActivity().startActivity(intent);
        } else {
            Category pp = mCategoryRecyclerViewAdapter.getItem(pos);
            Intent intent = new Intent(getActivity(), SubCategoryActivity.class);
            intent.putExtra(DataExchangeParam.ARG_CATEGORY, pp);
            Log.e("reees", id_of_market + "hhuu");

            intent.putExtra(DataExchangeParam.ARG_MARKET_ID, id_of_market);
            startActivity(intent);
        }


    }


}
