/*
 * Fills a market information page from a SuperMarket passed in the fragment arguments, showing
 * address, opening hours, delivery hours, delivery areas and an open or closed badge. All of this
 * happens in onCreateView. Tapping the location icon hands the market's coordinates to an external
 * map app as a directions destination.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.adapter.ItemsDeliveryAddressRecycler;
import com.meltedor.android.userapp.utils.DataExchangeParam;

public class MarketInfo extends Fragment {

    TextView delivery_time, address, openingtimes, openorno;
    ImageView location;

    SuperMarket mMarketData;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.info_page, container, false);

        // Requires arguments that hold a serialized SuperMarket under the ARG_MARKET_ID key; the
        // whole market object is stored there, not only its id.
        mMarketData = (SuperMarket) getArguments().getSerializable(DataExchangeParam.ARG_MARKET_ID);

        delivery_time = rootView.findViewById(R.id.delivery_time);
        location = rootView.findViewById(R.id.location);
        address = rootView.findViewById(R.id.address);
        openingtimes = rootView.findViewById(R.id.openingTimes);
        openorno = rootView.findViewById(R.id.openorno);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a view intent for a maps URL whose destination parameter is "lat , long",
                // so whichever app handles that URL opens directions.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + mMarketData.getMarketCoords().getLat() + " , " + mMarketData.getMarketCoords().getLong()));
                startActivity(intent);
            }
        });
        // The address is city, first street and second street joined by " , "; a null part is
        // printed as the text null by string concatenation.
        address.setText(mMarketData.getMarketAddress().getCity() + " , " + mMarketData.getMarketAddress().getStreet1() + " , " + mMarketData.getMarketAddress().getStreet2());
        openingtimes.setText(mMarketData.getOpeningTime() + " - " + mMarketData.getClosingTime());

        delivery_time.setText(mMarketData.getDeliveryStartTime() + " - " + mMarketData.getDeliveryEndTime());

        RecyclerView rvMarketDeliveryArea;
        rvMarketDeliveryArea = rootView.findViewById(R.id.delivery_area);
        rvMarketDeliveryArea.setNestedScrollingEnabled(true);
        // Horizontal list of the market's delivery areas. The fixed-size hint tells the
        // RecyclerView that adapter changes do not alter its own size.
        rvMarketDeliveryArea.setHasFixedSize(true);

        LinearLayoutManager deliveryAreaLayoutManager =
                new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);


        rvMarketDeliveryArea.setLayoutManager(deliveryAreaLayoutManager);
        rvMarketDeliveryArea.setAdapter(new ItemsDeliveryAddressRecycler(getContext(), mMarketData.getDeliveryAreas()));
        // Badge text and leading icon follow isOpen(): an open market gets the opening-now string
        // with the correct drawable, and a closed one gets the closed-now string with the closed
        // drawable.
        if (mMarketData.isOpen()) {
            openorno.setText(getString(R.string.opening_now));
            openorno.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.correct, 0, 0, 0);
        } else {
            openorno.setText(getString(R.string.closed_now));
            openorno.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.closed, 0, 0, 0);
        }
        return rootView;
    }

}
