/*
 * Runs a card payment as a chain of gateway calls, each started by the LiveData result of the one
 * before: create session, put the order on it, add payer data, initiate authentication,
 * authenticate the payer, then open the 3-D Secure page. The GatewayVM, the current order and
 * payer, and the session id and redirect URL found along the way sit in static fields shared by
 * the observers. performPayment must run before finishPayment, because gatewayVM is only assigned
 * there.
 */
package com.meltedor.android.userapp.paymentGateWay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.AuthPayerBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.BrowserDetails;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Customer;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Device;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Order;
import com.meltedor.android.userapp.paymentGateWay.pojo.createSession.CreateSessionResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.PaymentBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Authentication;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.InitAuthBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.InitAuthResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.stageFive.StageFive;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.OrderBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.Session;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.SessionOrder;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.UpdateSessionWithOrder;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.PayerDataBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.UpdatePayerData;

import java.util.HashMap;

public class AhlyPaymentGateway {
    /**
     * Set by performPayment; finishPayment calls through it and fails with a null reference if no
     * payment was started.
     */
    static GatewayVM gatewayVM;
    /**
     * Written by the init-auth observer and read by the final observer as the 3-D Secure page
     * title.
     */
    static String redirectUrl;
    /**
     * Written by the payer-data observer and read by the init-auth observer, which always fires
     * later in the chain.
     */
    static String sessionId;
    // The order and card of the latest call, which the observers below read.
    static OrderBody orderBody;
    static PayerDataBody payerDataBody;

    public static void performPayment(Activity activity, OrderBody order, PayerDataBody payer) {
        orderBody = order;
        payerDataBody = payer;
        // ViewModelProvider returns the same GatewayVM for the same activity, so later calls reuse
        // its LiveData and the observers the first call added below; they only start a new session.
        gatewayVM = new ViewModelProvider((ViewModelStoreOwner) activity).get(GatewayVM.class);
        // The last LiveData in the chain having observers marks that an earlier call already wired
        // every observer below.
        boolean observed = gatewayVM.authenticationResponseMutableLiveData.hasObservers();
        try {
            // Only a synchronous throw is caught here; a failure reported later through the
            // LiveData never reaches this handler.
            gatewayVM.createSession();
        }catch (Exception e){
            App.showAlert(activity,activity.getString(R.string.trans_failed),activity.getString(R.string.something_wrong),activity.getString(R.string.ok));
        }
        // Returning after starting the session stops the observers being added a second time,
        // which would send each step of the chain twice.
        if (observed) return;
        gatewayVM.createSessionResponseMutableLiveData.observe((LifecycleOwner) activity, new Observer<CreateSessionResponse>() {
            @Override
            public void onChanged(CreateSessionResponse createSessionResponse) {
                try {
                    // The session id from the create response is where the order is stored;
                    // orderBody is read at callback time, so it holds the latest call's order.
                    gatewayVM.updateSessionOrder(createSessionResponse.session.id, orderBody);
                }catch (Exception e){
                    App.showAlert(activity,activity.getString(R.string.trans_failed),activity.getString(R.string.something_wrong),activity.getString(R.string.ok));
                }
            }
        });

        gatewayVM.updateSessionWithOrderMutableLiveData.observe((LifecycleOwner) activity, new Observer<UpdateSessionWithOrder>() {
            @Override
            public void onChanged(UpdateSessionWithOrder updateSessionWithOrder) {
                try {
                    // Adds the payer's card data to the same session that now holds the order.
                    gatewayVM.updateSessionPayerData(updateSessionWithOrder.session.id, payerDataBody);
                }catch (Exception e){
                    App.showAlert(activity,activity.getString(R.string.trans_failed),activity.getString(R.string.something_wrong),activity.getString(R.string.ok));

                }
            }
        });

        gatewayVM.updatePayerDataMutableLiveData.observe((LifecycleOwner) activity, new Observer<UpdatePayerData>() {
            @Override
            public void onChanged(UpdatePayerData updatePayerData) {
                InitAuthBody initAuthBody = new InitAuthBody();
                // The session id is taken from this response, not from the saved field, which is
                // only set on the next line.
                initAuthBody.setSession(new Session(updatePayerData.getSession().id));
                initAuthBody.setApiOperation("INITIATE_AUTHENTICATION");
                initAuthBody.setAuthentication(new Authentication("3DS1,3DS2", "PAYER_BROWSER", "PAYMENT_TRANSACTION"));
                // The initiate request carries only the currency, fixed to EGP; the amount is sent
                // later in the authenticate request.
                initAuthBody.setOrderBody(new SessionOrder("EGP"));
                sessionId = updatePayerData.getSession().id;
                try {
                    Log.e("authTriggered", "triedded ");
                    // The order id from orderBody links the authentication to the order that was
                    // put on the session.
                    gatewayVM.initiateAuthentication(orderBody.getOrder().getId(), initAuthBody);
                }catch (Exception e){
                    App.showAlert(activity,activity.getString(R.string.trans_failed),activity.getString(R.string.something_wrong),activity.getString(R.string.ok));
                }
            }
        });

        gatewayVM.initAuthResponseMutableLiveData.observe((LifecycleOwner) activity, new Observer<InitAuthResponse>() {
            @Override
            public void onChanged(InitAuthResponse initAuthResponse) {
                AuthPayerBody authPayerBody = new AuthPayerBody();
                authPayerBody.setAPIOperation("AUTHENTICATE_PAYER");
                // Amount and currency come from the stored order, so they match what was put on
                // the session.
                authPayerBody.setOrder(new Order(orderBody.getOrder().getAmount(),orderBody.getOrder().getCurrency()));
                HashMap<String, String> hashMap = new HashMap<>();
                // The 3-D Secure method URL from the initiate response is sent back as the
                // redirect response URL and also saved for the final screen.
                hashMap.put("redirectResponseUrl", initAuthResponse.getAuthentication().getRedirect().getCustomized().getThe3Ds().getMethodURL());
                redirectUrl = initAuthResponse.getAuthentication().getRedirect().getCustomized().getThe3Ds().getMethodURL();
                authPayerBody.setAuthentication(hashMap);
                authPayerBody.setSession(new com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Session(sessionId));
                authPayerBody.setCustomer(new Customer("Jane", "jane.doe@mail.example", "Doe"));
                // These fixed browser details are sent on every payment, whatever device is in
                // use.
                BrowserDetails browserDetails = new BrowserDetails("true", "json", "200", "200", "+200", "20", "512");
                browserDetails.setThe3DSecureChallengeWindowSize("FULL_SCREEN");
                authPayerBody.setDevice(new Device(browserDetails, "Chrome", "203.0.113.1"));
                try {
                    gatewayVM.authenticateUserData(orderBody.getOrder().getId(), authPayerBody);
                }catch (Exception e){
                    App.showAlert(activity,activity.getString(R.string.trans_failed),activity.getString(R.string.something_wrong),activity.getString(R.string.ok));
                }
            }
        });

        gatewayVM.authenticationResponseMutableLiveData.observe((LifecycleOwner) activity, new Observer<StageFive>() {
            @Override
            public void onChanged(StageFive stageFive) {
                Log.e("checkDirect", "directing....");
                String html = stageFive.getAuth().getRedirectHtml();
                Log.e("checkDirect", stageFive.getAuth().getThe3Ds1() + " asasasas");
                // The redirect HTML from the authenticate response is passed to
                // Gateway3DSecureActivity to show the challenge.
                Intent intent = new Intent(activity, Gateway3DSecureActivity.class);
                intent.putExtra("com.mastercard.gateway.android.HTML", html);
                intent.putExtra("com.mastercard.gateway.android.TITLE", redirectUrl);
                Log.e("checkDirect", html + " html");
                // The outcome comes back to this activity's onActivityResult under request code
                // 2021, where finishPayment is expected to follow.
                activity.startActivityForResult(intent, 2021);
            }
        });
    }

    /**
     * Sends the final payment for the order through the GatewayVM that the last performPayment
     * stored.
     */
    public static void finishPayment(String orderId, PaymentBody paymentBody) {
        gatewayVM.finishPayment(orderId, paymentBody);
    }


}
