/*
 * Fetches one page of the current user's orders in the background and passes the result to
 * ModelController.setOrdersList on the main thread. The user is read from ModelController's model
 * at run time rather than passed in.
 */
package com.meltedor.android.userapp.webservice.dataGrabber;

import android.os.AsyncTask;
import android.util.Log;

import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OrdersGrabber extends AsyncTask<Void, Void, List<OrderResponse>> {
    private String userToken;

    int page;

    public OrdersGrabber(String userToken, int page) {
        this.userToken = userToken;
        this.page = page;
    }

    @Override
    protected List<OrderResponse> doInBackground(Void... voids) {
        StoreAPIInterface sai = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v3/");
        UserData user = ModelController.getInstance().getModel().getUser();
        // With no user, an empty list is returned and no request is made.
        if (user != null) {
            Log.e("Ordersss1", String.valueOf(user.getId() + " " + page));
            Call<List<OrderResponse>> orders = sai.getOrders(user.getId(), page);
            List<OrderResponse> orderResponses = null;
            try {
                // A non-success response leaves body() null, and that null is what reaches
                // setOrdersList; an IOException gives an empty list instead.
                orderResponses = orders.execute().body();
            } catch (IOException e) {
                e.printStackTrace();
                orderResponses = new ArrayList<>();
            }

            return orderResponses;
        } else {
            return new ArrayList<>();
        }

    }

    @Override
    protected void onPostExecute(List<OrderResponse> orderResponses) {
        ModelController.getInstance().setOrdersList(orderResponses);
    }
}
