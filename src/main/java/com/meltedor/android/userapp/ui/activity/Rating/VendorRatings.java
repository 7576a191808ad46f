/*
 * Shows the ratings of the store held in the shared App.SelectedSuperMarket. The logo, name and
 * review count come from that object, while the per-aspect averages, the overall rate and the
 * individual reviews come from the getRatingsOfShop endpoint. onCreate must call findViews first,
 * because it stores the shared store in the vendor field that both fillViews and apiCall read. The
 * request runs asynchronously, and only a response with a body and data fills the bars and
 * attaches a RatingViewAdapter; otherwise the bars keep their layout values and the list stays
 * empty.
 */
package com.meltedor.android.userapp.ui.activity.Rating;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.RatingViewMainResponse;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.adapter.RatingViewAdapter;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VendorRatings extends AppCompatActivity {
    ImageView back;
    CircleImageView vendorPic;
    TextView vendorName,rateNum;
    RatingBar packagingRate,valueRate,qualityRate,deliveryRate;
    RecyclerView ratesRecycler;
    /**
     * Set from the shared App.SelectedSuperMarket in findViews, not from the launching intent.
     */
    SuperMarket vendor;
    RatingBar totalRatingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_rates);
        findViews();
        fillViews();
        apiCall(vendor.getId());
    }

    private void findViews(){
        back = findViewById(R.id.back);
        vendorPic = findViewById(R.id.vendorPic);
        vendorName = findViewById(R.id.vendorName);
        rateNum = findViewById(R.id.ratesNum);
        packagingRate = findViewById(R.id.packagingRate);
        valueRate = findViewById(R.id.valueRate);
        qualityRate = findViewById(R.id.qualityRate);
        deliveryRate = findViewById(R.id.deliveryRate);
        ratesRecycler = findViewById(R.id.ratesRecycler);
        // Fixed size is off because the list's size follows its data; nested scrolling lets it
        // scroll together with a scrolling parent.
        ratesRecycler.setHasFixedSize(false);
        ratesRecycler.setNestedScrollingEnabled(true);
        vendor = App.SelectedSuperMarket;
        totalRatingBar = findViewById(R.id.totalRatingBar);
        back.setOnClickListener(view -> {
            finish();
        });
    }

    private void apiCall(int vendorId){
        StoreAPIInterface mAPIService =
                ServiceGenerator.createService(
                        StoreAPIInterface.class,
                        "https://store.example/wp-json/wc/v2/");
        mAPIService.getRatingsOfShop(vendorId).enqueue(new Callback<RatingViewMainResponse>() {
            @Override
            public void onResponse(Call<RatingViewMainResponse> call, Response<RatingViewMainResponse> response) {
                if (response.body() != null && response.body().getData() != null){
                    RatingViewAdapter ratingViewAdapter = new RatingViewAdapter(VendorRatings.this,response.body().getData().getReviews());
                    Log.e("reviewsCount",String.valueOf(response.body().getData().getReviews().size()));
                    // The averages arrive as strings and are parsed as floats, so "4.25" sets the
                    // bar to 4.25; a null or unparsable value throws here, before the adapter is
                    // attached.
                    packagingRate.setRating(Float.parseFloat(response.body().getData().getAverageOrderPackaging()));
                    valueRate.setRating(Float.parseFloat(response.body().getData().getAverageValueForPrice()));
                    deliveryRate.setRating(Float.parseFloat(response.body().getData().getAverageDeliveryTime()));
                    qualityRate.setRating(Float.parseFloat(response.body().getData().getAverageFoodQuality()));
                    totalRatingBar.setRating(Float.parseFloat(response.body().getData().getTotalVendorRate()));
                    // The adapter, created above, is attached only after all five bars have been
                    // set, and the layout manager follows it.
                    ratesRecycler.setAdapter(ratingViewAdapter);
                    ratesRecycler.setLayoutManager(new LinearLayoutManager(VendorRatings.this));
                } else {
                    // With no body or no data, only a log line is written and the screen keeps the
                    // values from its layout.
                    Log.e("hereIm","here");
                }
            }

            @Override
            public void onFailure(Call<RatingViewMainResponse> call, Throwable t) {
                // A network failure is only logged; the screen keeps its layout values.
                Log.e("ModelController" , "Failed to get super Markets Data", t);
            }
        });
    }
    private void fillViews(){
        Glide.with(VendorRatings.this).asBitmap()
                .load(vendor.getMarketLogo())
                .into(vendorPic);
        vendorName.setText(vendor.getMarketName());
        // Example: a review count of 7 shows "According to 7 rates."
        rateNum.setText("According to "+vendor.getReviewCount() + " rates.");
    }
}
