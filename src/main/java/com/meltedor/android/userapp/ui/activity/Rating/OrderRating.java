/*
 * Shows the header of one placed order and lets the user score it on four aspects, each with an
 * optional comment, plus an overall comment. The order comes from the shared App.orderResponse,
 * which is read while the views are looked up, so the header can only be filled after that. A tap
 * on the add button first copies the widgets into the RatingModel field and then sends its values
 * as separate arguments to the orderRating endpoint. On status 1 the order id is appended to the
 * user's "rated_orders" meta data, the user is resubmitted through UserUpdateSubmitter, and a
 * thank-you dialog closes the screen.
 */
package com.meltedor.android.userapp.ui.activity.Rating;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.MetaDatum;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.RatingViewMainResponse;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.meltedor.android.userapp.webservice.dataGrabber.UserUpdateSubmitter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderRating extends AppCompatActivity {
    /**
     * findViews replaces this with the shared App.orderResponse before fillHeaderData or any tap
     * reads it.
     */
    OrderResponse orderResponse = new OrderResponse();
    RatingBar packRate,valueRate,deliveryRate,qualityRate;
    TextView addRate,vendorName,orderId,orderStatus,orderDate;
    EditText packComment,valueComment,deliveryComment,qualityComment,orderComment;
    ImageView back;
    CircleImageView vendorPic;
    /**
     * Reused across taps: each tap overwrites every field through fillRatingModel before apiCall
     * reads them.
     */
    RatingModel ratingModel = new RatingModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_rating);
        findViews();
        fillHeaderData();
        // The model must be filled before the call, because apiCall reads only ratingModel and
        // never the widgets.
        addRate.setOnClickListener(view ->{
            fillRatingModel();
            apiCall();
        });
    }

    private void findViews(){
        packRate = findViewById(R.id.packagingRate);
        valueRate = findViewById(R.id.valueRate);
        deliveryRate = findViewById(R.id.deliveryRate);
        qualityRate = findViewById(R.id.qualityRate);
        packComment = findViewById(R.id.packagingComment);
        valueComment = findViewById(R.id.valueComment);
        deliveryComment = findViewById(R.id.deliveryComment);
        qualityComment = findViewById(R.id.qualityComment);
        addRate = findViewById(R.id.addRate);
        orderComment = findViewById(R.id.orderComment);
        // Must happen before fillHeaderData and before any tap, since both dereference
        // orderResponse and its store.
        orderResponse  = App.orderResponse;
        back = findViewById(R.id.back);
        back.setOnClickListener(view -> finish());
        vendorName = findViewById(R.id.vendorName);
        orderId = findViewById(R.id.orderId);
        orderStatus = findViewById(R.id.orderStatus);
        orderDate = findViewById(R.id.orderDate);
        vendorPic = findViewById(R.id.vendorPic);

    }
    private void apiCall(){
        StoreAPIInterface mAPIService =
                ServiceGenerator.createService(
                        StoreAPIInterface.class,
                        "https://store.example/wp-json/wc/v2/");
        // Arguments are positional, so their order must match the orderRating declaration in
        // StoreAPIInterface; the store id arrives as text and is parsed here, and a non-numeric id
        // throws NumberFormatException before any request is made.
        mAPIService.orderRating(Integer.parseInt(orderResponse.getStore().getId()), ratingModel.getOrder_packaging(), ratingModel.getValue_for_price(),ratingModel.getDelivery_time(), ratingModel.getFood_quality(),
                ratingModel.getOrder_packaging_comment(), ratingModel.getValue_for_price_comment(), ratingModel.getDelivery_time_comment(), ratingModel.getFood_quality_comment(),
                ratingModel.getOrder_comment(), ratingModel.getOrder_id(), ratingModel.getCustomer(), ratingModel.getTime(), ratingModel.getDate()).enqueue(new Callback<RatingViewMainResponse>() {
            @Override
            public void onResponse(Call<RatingViewMainResponse> call, Response<RatingViewMainResponse> response) {
                // A null body or any status other than 1 is ignored: the meta data is not updated,
                // no dialog appears, and the screen stays open.
                if (response.body() != null && response.body().getStatus() == 1){
                    UserUpdateRequest request = new UserUpdateRequest();

                    MetaDatum orderKey;
                    ArrayList<String> prevOrders = new ArrayList<>();
                    int ratedIndex = -1;
                    // Looks for a non-empty "rated_orders" entry. If several match, the last one
                    // wins. If none does, a fresh empty list is used. The found list is copied.
                    for (int y = 0; y< ModelController.getInstance().getModel().getUser().getMetaData().size(); y++){
                        if ( ModelController.getInstance().getModel().getUser().getMetaData().get(y).getKey().equals("rated_orders")){
                            ratedIndex = y;
                            if (! ModelController.getInstance().getModel().getUser().getMetaData().get(y).getValue().isEmpty()){
                                prevOrders =  new ArrayList<>(ModelController.getInstance().getModel().getUser().getMetaData().get(y).getValue());

                            }
                        }
                    }
                    // Example: an earlier list ["12"] and order id 15 give ["12", "15"]; rating
                    // the same order again appends its id a second time.
                    prevOrders.add(orderResponse.getId().toString());

                    //setting ratedOrders metaData
                    orderKey = new MetaDatum();
                    orderKey.setKey("rated_orders");
                    orderKey.setValue(prevOrders);

                    // The new "rated_orders" entry replaces the last earlier entry with that key in
                    // the user's meta data list, or is appended if there is none.
                    request.setMetaData(ModelController.getInstance().getModel().getUser().getMetaData());
                    if (ratedIndex >= 0) {
                        request.getMetaData().set(ratedIndex, orderKey);
                    } else {
                        request.getMetaData().add(orderKey);
                    }
                    // First and last name are copied from the current user so the update request
                    // carries them together with the meta data.
                    request.setFirstName(ModelController.getInstance().getModel().getUser().getFirstName());
                    request.setLastName(ModelController.getInstance().getModel().getUser().getLastName());


                    //submit the updated user
                    Model model = Model.getInstance();
                    UserUpdateSubmitter userUpdateSubmitter
                            = new UserUpdateSubmitter(request, model.getUser().getId().toString(),
                            model.getWooCommerceUserToken(), OrderRating.this);

                    userUpdateSubmitter.execute();

                    // The response can arrive after the user has left the screen, and a dialog
                    // cannot be shown on a finishing or destroyed activity, so the callback stops
                    // here.
                    if (OrderRating.this.isFinishing() || OrderRating.this.isDestroyed()) {
                        return;
                    }


                    // The dialog is not cancelable, so the close button is the only way out, and
                    // that button also finishes the activity.
                    new AlertDialog.Builder(OrderRating.this)
                            .setTitle(R.string.thank_you).setPositiveButton(R.string.close, (dialog, which) -> {
                        dialog.dismiss();
                        OrderRating.this.finish();
                    }).setCancelable(false).setIcon(R.drawable.ic_set_default_home)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<RatingViewMainResponse> call, Throwable t) {
                // A network failure is only logged; nothing is shown to the user, the screen stays
                // open and the button can be tapped again.
                Log.e("RateStatus","failed "+t);
            }
        });
    }

    private void fillRatingModel(){
        Date date_c = Calendar.getInstance().getTime();
        // Locale.ENGLISH keeps ASCII digits whatever the device locale; both formats use the
        // device's default time zone, giving year-month-day and a 24-hour hour:minute.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String reportDate = df.format(date_c);
        String time = timeFormat.format(date_c);
        // RatingBar values are floats turned into text: three and a half stars becomes "3.5", four
        // stars becomes "4.0", and an untouched bar gives its layout default.
        ratingModel.setOrder_packaging(String.valueOf(packRate.getRating()));
        // An empty comment box gives an empty string rather than null.
        ratingModel.setOrder_packaging_comment(packComment.getText().toString());
        ratingModel.setValue_for_price(String.valueOf(valueRate.getRating()));
        ratingModel.setValue_for_price_comment(valueComment.getText().toString());
        ratingModel.setDelivery_time(String.valueOf(deliveryRate.getRating()));
        ratingModel.setDelivery_time_comment(deliveryComment.getText().toString());
        ratingModel.setFood_quality(String.valueOf(qualityRate.getRating()));
        ratingModel.setFood_quality_comment(qualityComment.getText().toString());
        ratingModel.setOrder_comment(orderComment.getText().toString());
        ratingModel.setOrder_id(orderResponse.getId().toString());
        ratingModel.setCustomer(ModelController.getInstance().getModel().getUser().getId().toString());
        ratingModel.setTime(time);
        ratingModel.setDate(reportDate);
    }

    private void fillHeaderData(){
        // Glide loads the store logo asynchronously and scales it to fit the round image view.
        Glide.with(this).asBitmap()
                .fitCenter().load(orderResponse.getStore().getLogo())
                .into(vendorPic);
        vendorName.setText(orderResponse.getStore().getName());
        orderId.setText(String.valueOf(orderResponse.getId()));
        orderStatus.setText(orderResponse.getStatus());
        orderDate.setText(orderResponse.getDateCreated());
    }
}
