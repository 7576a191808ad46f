/*
 * Wraps each payment-gateway REST call in an RxJava subscription and publishes its result through
 * one public LiveData field per call, so the activity reacts to posted values instead of receiving
 * callbacks. Every method has the same shape. The request runs on a background scheduler and its
 * callbacks are switched to the main thread. A successful item is posted to that call's own
 * LiveData, and any failure posts a language-dependent message to the single shared error
 * LiveData. No method calls another; the observing screen sets the order of the steps by starting
 * the next request when a response arrives.
 */
package com.meltedor.android.userapp.paymentGateWay;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.AuthPayerBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.createSession.CreateSessionResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.PaymentBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment.PaymentResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.InitAuthBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.InitAuthResponse;
import com.meltedor.android.userapp.paymentGateWay.pojo.stageFive.StageFive;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.OrderBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionId.UpdateSessionWithOrder;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.PayerDataBody;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.UpdatePayerData;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public class GatewayVM extends ViewModel {

   /**
    * Built once per ViewModel instance from a fixed base path; each method below sends its request
    * through this one service object, so all of them share its configuration.
    */
   StoreAPIInterface storeAPIInterface = ServiceGenerator.gateWayService(StoreAPIInterface.class ,
           "https://nbe.gateway.mastercard.com/api/rest/version/59/merchant/MERCHANT_ID/");

   /**
    * Each of these fields holds the latest successful response of one call. LiveData keeps that
    * value, so an observer registered later, for example after the activity is recreated, receives
    * the stored response at once.
    */
   public MutableLiveData<CreateSessionResponse> createSessionResponseMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<UpdateSessionWithOrder> updateSessionWithOrderMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<UpdatePayerData> updatePayerDataMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<InitAuthResponse> initAuthResponseMutableLiveData = new MutableLiveData<>();
    /**
     * This field is fed by authenticateUserData, and the next field, of the same response type, is
     * fed by authenticatePayer. PaymentScreen reacts to the second one.
     */
    public MutableLiveData<StageFive> authenticationResponseMutableLiveData = new MutableLiveData<>();
    public MutableLiveData<StageFive> authPaymentMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<PaymentResponse> responsePaymentMutableLiveData = new MutableLiveData<>();

    /**
     * Shared by every call, so an observer sees only the latest failure text and can tell which
     * request failed only by its wording.
     */
    public MutableLiveData<String> errorMutableLiveData = new MutableLiveData<>();




    /**
     * Opens a new gateway session with no request body; the response carries the session id that
     * the screen copies into the later request bodies.
     */
    public void createSession(){
        // The network work runs on the io scheduler and the callbacks run on the main thread.
        // postValue still queues the delivery, so if two values are posted before it runs,
        // observers see only the last one.
        storeAPIInterface.createSession().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CreateSessionResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CreateSessionResponse createSessionResponse) {
                createSessionResponseMutableLiveData.postValue(createSessionResponse);
            }

            @Override
            public void onError(Throwable e) {
                // The full throwable goes only to the log; the user sees the short message posted
                // below.
                Log.e("Create session Error ",e.toString());
                // The language is checked at failure time. Only a default locale whose language is
                // exactly "en" gets English; every other locale gets the second text.
                if(Locale.getDefault().getLanguage().equals("en")) {
                    errorMutableLiveData.postValue("Error creating session");
                }
                else{
                    errorMutableLiveData.postValue("خطأ فى إنشاء الجلسة");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Attaches the order details to the session named by sessionId. Unlike createSession, this
     * call subscribes on the computation scheduler, but its results still arrive on the main
     * thread.
     */
    public void updateSessionOrder(String sessionId, OrderBody orderBody){
        storeAPIInterface.updateSession(sessionId,orderBody).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UpdateSessionWithOrder>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UpdateSessionWithOrder updateSessionWithOrder) {
                updateSessionWithOrderMutableLiveData.postValue(updateSessionWithOrder);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("UpdateSessionError ",e.toString());
                if(Locale.getDefault().getLanguage().equals("en")) {
                    errorMutableLiveData.postValue("Error updating session");
                }
                else{
                    errorMutableLiveData.postValue("خطأ فى تحديث الجلسة");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Sends the card details for the session. On success the screen copies the source-of-funds
     * type from the response into the final payment body.
     */
    public void  updateSessionPayerData(String sessionId, PayerDataBody payerDataBody){

         storeAPIInterface.updatePayerData(sessionId,payerDataBody).subscribeOn(Schedulers.computation())
                 .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UpdatePayerData>() {
             @Override
             public void onSubscribe(Disposable d) {

             }

             @Override
             public void onNext(UpdatePayerData updatePayerData) {
                updatePayerDataMutableLiveData.postValue(updatePayerData);
             }

             // Unlike createSession and updateSessionOrder, this call posts the failure message
             // without logging the throwable.
             @Override
             public void onError(Throwable e) {
                 if(Locale.getDefault().getLanguage().equals("en")) {
                     errorMutableLiveData.postValue("Error updating session with order details");
                 }
                 else{
                     errorMutableLiveData.postValue("خطأ فى تحديث الجلسة ببيانات الطلب");
                 }
             }

             @Override
             public void onComplete() {

             }
         });
    }


    /*** init Auth */

    public void initiateAuthentication(String sessionId , InitAuthBody initAuthBody){

        // The response carries the 3-D Secure redirect data that the screen reads to build the
        // payer-authentication body, so it has to be posted before authenticatePayer is called.
        storeAPIInterface.initiateAuth(sessionId,initAuthBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<InitAuthResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(InitAuthResponse initAuthResponse) {
                initAuthResponseMutableLiveData.postValue(initAuthResponse);
            }

            @Override
            public void onError(Throwable e) {
                if(Locale.getDefault().getLanguage().equals("en")) {
                    errorMutableLiveData.postValue("Error initiating authentication");
                }
                else{
                    errorMutableLiveData.postValue("خطأ فى بدأ التعريف");
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Takes the same body type as authenticatePayer but goes to a different endpoint and posts to
     * authenticationResponseMutableLiveData instead.
     */
    public void authenticateUserData(String sessionId,AuthPayerBody authPayerBody){
        storeAPIInterface.responseAuthPayerData(sessionId,authPayerBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StageFive>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(StageFive stageFive) {
                authenticationResponseMutableLiveData.postValue(stageFive);
            }

            @Override
            public void onError(Throwable e) {
                if(Locale.getDefault().getLanguage().equals("en")) {
                    errorMutableLiveData.postValue("Error authenticating payer data");
                }
                else{
                    errorMutableLiveData.postValue("خطأ فى تعريف المعلومات الشخصية");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * A successful response here leads straight on to the final payment: the screen's observer on
     * authPaymentMutableLiveData fills in the authentication part of the payment body and calls
     * finishPayment.
     */
    public void authenticatePayer(String sessionId,AuthPayerBody authPayerBody){
        storeAPIInterface.authenticatePayer(sessionId,authPayerBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StageFive>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(StageFive stageFive) {
                authPaymentMutableLiveData.postValue(stageFive);
            }

            // Uses the same failure message as authenticateUserData, so the shared error LiveData
            // cannot tell these two steps apart.
            @Override
            public void onError(Throwable e) {
                if(Locale.getDefault().getLanguage().equals("en")) {
                    errorMutableLiveData.postValue("Error authenticating payer data");
                }
                else{
                    errorMutableLiveData.postValue("خطأ فى تعريف المعلومات الشخصية");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Keyed by order id rather than session id. By the time the screen calls it, the body holds
     * the session, order, source of funds and authentication data collected from the earlier
     * responses.
     */
    public void finishPayment(String orderId,PaymentBody paymentBody){
        storeAPIInterface.finishPayment(orderId,paymentBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PaymentResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PaymentResponse paymentResponse) {
                // The screen's observer shows this response in a dialog and sets the activity
                // result from it.
                responsePaymentMutableLiveData.postValue(paymentResponse);
            }

            @Override
            public void onError(Throwable e) {
                if(Locale.getDefault().getLanguage().equals("en")) {
                    errorMutableLiveData.postValue("Error finishing payment");
                }
                else{
                    errorMutableLiveData.postValue("خطأ فى تعريف المعلومات الشخصية");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
