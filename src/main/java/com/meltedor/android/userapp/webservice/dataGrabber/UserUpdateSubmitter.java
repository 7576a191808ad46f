/*
 * Sends a user-update request to the store's REST API on a background thread, then sends the user
 * to the next screen based on which screen started the task. The constructor stores the request,
 * user id, token and context. doInBackground runs the call synchronously and returns the response
 * body, or null on any exception. onPostExecute hands the result to the shared ModelController
 * instance and, when it is non-null, tests the context against each screen class in turn, so the
 * context must be the calling Activity itself, since the branches cast and finish it.
 */
package com.meltedor.android.userapp.webservice.dataGrabber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.UserUpdateRequest;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.ui.activity.CheckoutActivity;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressCart;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressCheckout;
import com.meltedor.android.userapp.ui.activity.addresses.addAddress.AddAddressProfile;
import com.meltedor.android.userapp.ui.activity.addresses.addNewAddressActivity;
import com.meltedor.android.userapp.ui.activity.addresses.editAddress.EditAddressCheckout;
import com.meltedor.android.userapp.ui.activity.mapsEntrance.ChangeLocation;
import com.meltedor.android.userapp.ui.fragment.EditProfileFragment;
import com.meltedor.android.userapp.ui.fragment.ProfileFragment;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.meltedor.android.userapp.webservice.TokenType;

import retrofit2.Call;
import retrofit2.Response;

public class UserUpdateSubmitter extends AsyncTask<Void, Void, UserData> {

    /**
     * Set once in the constructor, then read by doInBackground off the main thread and by
     * onPostExecute on it.
     */
    UserUpdateRequest request;
    String userId, userToken;
    Context context;
    public UserUpdateSubmitter(UserUpdateRequest myRequest, String uId, String utoken, Context Mcontext)
    {
        // Calling toString() here means a null request throws a NullPointerException in the
        // constructor, before the task can be executed.
        Log.e("res_val", myRequest.toString() );
        this.request = myRequest;
        this.userId  = uId;
        this.userToken = utoken;
        this.context = Mcontext;
    }

    @Override
    protected UserData doInBackground(Void... params) {

       try
       {
           // A new service is built on each run, using userToken as a WOOCOMMERCETOKEN_TYPE
           // credential.
           StoreAPIInterface storeAPI = ServiceGenerator.createService(
                   StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/",
                   userToken, TokenType.WOOCOMMERCETOKEN_TYPE);

           Call<UserData> dataCall = storeAPI.updateUserData(userId,request);

           // execute() blocks until the server answers, which is only acceptable because
           // doInBackground runs on a worker thread.
           Response<UserData> response = dataCall.execute();

           // Retrofit's body() is null for a non-2xx response, so an HTTP error reaches
           // onPostExecute as null, just like a thrown exception.
           return response.body();

       }catch (Exception e)
       {
           Log.e("UserUpdateSubmitter",e.getMessage(),e);
           return null;
       }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(UserData user) {

        // Runs on the main thread; a failed update is reported as failed and leaves the current
        // screen as it is.
        ModelController.getInstance().updateUserInfo(user);
        if (user == null)
        {
            Log.e("UserUpdateSubmitter","user update failed");
            return;
        }

        // These checks are separate ifs rather than else-ifs, so every branch whose type matches
        // the context runs.
        if (context instanceof AddAddressProfile)
        {
            Intent intent = new Intent(context,ProfileFragment.class);
            context.startActivity(intent);
            ((AddAddressProfile) context).finish();
        }
        if(context instanceof EditAddressCheckout)
        {
            ((EditAddressCheckout) context).finish();
            Log.e("billing","EditAddressCheckout");
        }
        if(context instanceof AddAddressCheckout)
        {
            ((AddAddressCheckout) context).finish();
            Log.e("billing","AddAddressCheckout");

        }
        if (context instanceof AddAddressCart)
        {
            Log.e("billing","AddAddressCart");

            // equals is called on App.isQuickOrder, so that field must be non-null; a quick order
            // just closes the screen instead of opening checkout.
            if (App.isQuickOrder.equals("true"))
            {
                ((Activity) context).finish();

            }
            else {
                // The cart is rebuilt from the context only to read the market id that the
                // checkout screen receives.
                UserCart cart = new UserCart(context);

                Intent i = new Intent(context, CheckoutActivity.class);

                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                Bundle bundle = new Bundle();
                // App.SelectedSuperMarket must already be set, because its market name is logged
                // as the checkout analytics parameter.
                bundle.putString("checkout",App.SelectedSuperMarket.getMarketName());
                mFirebaseAnalytics.logEvent("Checkout_Clicked", bundle);

                // This marker extra is added only on this path; the cart path under
                // addNewAddressActivity opens checkout without it.
                i.putExtra("WhichActivity", "From_Market");

                i.putExtra(DataExchangeParam.ARG_MARKET_ID, cart.getMarketId());

                context.startActivity(i);
                ((Activity) context).finish();
            }
        }
        if (context instanceof AddAddressCheckout)
        {
            Log.e("billing","AddAddressCheckout");

            ((AddAddressCheckout) context).finish();
        }
        if (context instanceof addNewAddressActivity)
        {
            // App.addressContext selects the destination: checkout goes to ChangeLocation, cart
            // goes to CheckoutActivity, and any other value goes to the profile screen; it must be
            // non-null.
            if (App.addressContext.equals("checkout"))
            {
                Log.e("billing","addNewAddressActivity");

                Intent intent = new Intent(context, ChangeLocation.class);
                // The global is set and the same value is passed as an extra, so ChangeLocation
                // can read the origin from either.
                App.addressContext = "checkout";
                intent.putExtra("context", "checkout");
                ((addNewAddressActivity)context).startActivity(intent);
                ((addNewAddressActivity)context).finish();

            }
            else if (App.addressContext.equals("cart"))
            {
                UserCart cart = new UserCart(context);

                Intent checkoutIntent = new Intent(context, CheckoutActivity.class);

                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

                Bundle bundle = new Bundle();
                bundle.putString("checkout",App.SelectedSuperMarket.getMarketName());
                mFirebaseAnalytics.logEvent("Checkout_Clicked", bundle);

                checkoutIntent.putExtra(DataExchangeParam.ARG_MARKET_ID, cart.getMarketId());

                context.startActivity(checkoutIntent);
                ((Activity) context).finish();
            }else
            {
                Log.e("billing","AddAddressProfile");

                Intent intent = new Intent(context,ProfileFragment.class);
                ((addNewAddressActivity)context).startActivity(intent);
                ((addNewAddressActivity) context).finish();

            }

        }
        // Same return-to-profile path as the AddAddressProfile branch: open ProfileFragment, then
        // finish the current screen.
        if (context instanceof EditProfileFragment)
        {
            Log.e("billing","EditProfileFragment");

            Intent intent = new Intent(context,ProfileFragment.class);
            ((EditProfileFragment)context).startActivity(intent);
            ((EditProfileFragment)context).finish();
        }
    }
}
