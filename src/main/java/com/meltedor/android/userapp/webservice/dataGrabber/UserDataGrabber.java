package com.meltedor.android.userapp.webservice.dataGrabber;

import android.os.AsyncTask;
import android.util.Log;

import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.ValidateTokenResponse;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.meltedor.android.userapp.webservice.TokenType;

import java.io.IOException;

/**
 * Exchanges the signed-in user's Firebase ID token for the store customer and the store token
 * (user/validateToken), and hands both to ModelController.setUserInfo. On a failure both are null,
 * so the user data observers are still told.
 */
public class UserDataGrabber extends AsyncTask<Void, Void, ValidateTokenResponse> {
    private final String firebaseToken;

    public UserDataGrabber(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    @Override
    protected ValidateTokenResponse doInBackground(Void... voids) {
        StoreAPIInterface sai = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://store.example/wp-json/wc/v3/", firebaseToken, TokenType.FIREBATOKEN_TYPE);
        try {
            return sai.validateToken().execute().body();
        } catch (IOException e) {
            Log.e("UserDataGrabber", "Failed to validate the user token", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ValidateTokenResponse response) {
        if (response == null || response.getData() == null) {
            ModelController.getInstance().setUserInfo(null, null);
        } else {
            ModelController.getInstance().setUserInfo(response.getData().getToken(), response.getData().getUser());
        }
    }
}
