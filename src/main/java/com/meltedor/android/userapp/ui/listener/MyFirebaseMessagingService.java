/*
 * When the push service hands the device a new token, sends it with the signed-in user's id to the
 * store's register call and only logs a failed reply.
 */
package com.meltedor.android.userapp.ui.listener;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.NotificationRegResponse;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's push service: registers each new push token of the device for the signed-in user.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // With no user signed in there is no id to register the token under, so it is dropped;
        // this method keeps no copy for a later sign-in.
        UserData user = ModelController.getInstance().getModel().getUser();
        if (user == null) {
            return;
        }
        // The call is asynchronous, and its callbacks run on the main thread through
        // ServiceGenerator's executor.
        ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v2/")
                .SetRegisterValue(user.getId(), token).enqueue(new Callback<NotificationRegResponse>() {
            @Override
            public void onResponse(Call<NotificationRegResponse> call, Response<NotificationRegResponse> response) {
                // An HTTP error status still lands here, not in onFailure, so it needs its own
                // check.
                if (!response.isSuccessful()) {
                    Log.e("registerToken", "Failed to register the push token, status " + response.code());
                }
            }

            @Override
            public void onFailure(Call<NotificationRegResponse> call, Throwable t) {
                // Reached when no HTTP reply was obtained or the reply could not be read.
                Log.e("registerToken", "Failed to register the push token", t);
            }
        });
    }
}
