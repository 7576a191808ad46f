/*
 * Builds a WooCommerce order from the cart, the caller's details and shared state kept in static
 * fields of App and in ModelController's user model, then posts it once in the background and
 * reports the outcome through ModelController.orderSubmitStatus. The constructor only stores its
 * arguments. On execute(), doInBackground calls createOrder on the worker thread and blocks on the
 * request, and onPostExecute then turns the response into a true or false status on the main
 * thread. When App.isWalletTotal is non-zero, createOrder also starts a separate asynchronous
 * wallet deduction and lowers the locally held balance while it builds the request.
 */
package com.meltedor.android.userapp.webservice.dataGrabber;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.model.Billing;
import com.meltedor.android.userapp.model.LineItem;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.OrderRequest;
import com.meltedor.android.userapp.model.OrderResponse;
import com.meltedor.android.userapp.model.Shipping;
import com.meltedor.android.userapp.model.Shipping_lines;
import com.meltedor.android.userapp.model.SmallMetaDatum;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.WalletResponse;
import com.meltedor.android.userapp.model.coupon_lines;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.CartData.UserCart;
import com.meltedor.android.userapp.webservice.Constant;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;
import com.meltedor.android.userapp.webservice.TokenType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSubmitter extends AsyncTask<Void, Void, OrderResponse> {
    private List<CartItem> cart;
    /**
     * shipping holds the delivery fee as a string; it becomes the shipping line total unless the
     * order is a store pickup.
     */
    private String address, deliveryTime, shipping, customer_note;
    private Integer vendor_id;
    private String userToken, locale_value, fcm_Token;

    private UserData user;
    private String phone;

    private String schedule;

    private String vendorName;
    private double deliveryDistance;
    Context context;

    /**
     * Nothing is sent here; all network work waits for execute(). deliveryDistance is a Double
     * unboxed into a double field, so passing null throws a NullPointerException at construction.
     */
    public OrderSubmitter(Context context, String address, String phone, List<CartItem> cart,
                          String deliveryTime, UserData user, String userToken,
                          String shipping, String customer_note, Integer vendor_id, String locale_value,
                          String fcm_Token, String schedule, String vendorName, int selectedItemPosition, Double deliveryDistance) {
        this.address = address;
        this.context = context;
        this.customer_note = customer_note;

        Log.e("here_is", shipping + "EGP");
        this.shipping = shipping;
        this.phone = phone;
        this.cart = cart;
        this.deliveryTime = deliveryTime;
        this.user = user;
        this.userToken = userToken;
        this.vendor_id = vendor_id;
        this.locale_value = locale_value;
        this.fcm_Token = fcm_Token;
        this.schedule = schedule;
        this.vendorName = vendorName;
        this.deliveryDistance = deliveryDistance;
    }

    @Override
    protected OrderResponse doInBackground(Void... voids) {
        // A new service is created on each run, using the v3 base and the user's token with the
        // WooCommerce token type.
        StoreAPIInterface sai = ServiceGenerator.createService(StoreAPIInterface.class,
                "https://shop.example/wp-json/wc/v3/", userToken, TokenType.WOOCOMMERCETOKEN_TYPE);
        // createOrder runs here on the worker thread, so its side effects, including the wallet
        // deduction, happen at submission time.
        Call<OrderResponse> call = sai.placeOrder(createOrder());

        try {
            // execute() is synchronous, which is allowed only because this runs off the main
            // thread; Retrofit's body() is null for a non-2xx response, so a server rejection also
            // yields null.
            return call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("check_order_failed", String.valueOf(e));
            return null;
        }
    }

    @Override
    protected void onPostExecute(OrderResponse orderResponse) {

        // A null result, from an IOException or a non-success response, reports failure.
        if (orderResponse == null) {
            ModelController.getInstance().orderSubmitStatus(false);
        } else {
            // Any non-null body reports true, whether or not it carries an id.
            if (orderResponse.getId() != null) {
                ModelController.getInstance().orderSubmitStatus(true);
            } else {
                ModelController.getInstance().orderSubmitStatus(true);
            }
        }
    }

    /**
     * Assembles the request from key/value metadata, payment method, billing, shipping, one
     * shipping line, an optional coupon and line items. It reads App statics and the
     * ModelController user directly, so these must be set before execute().
     */
    private OrderRequest createOrder() {
        OrderRequest order = new OrderRequest();
        SmallMetaDatum locale = new SmallMetaDatum();
        SmallMetaDatum vendorMetaData = new SmallMetaDatum();
        SmallMetaDatum fcm_id = new SmallMetaDatum();
        SmallMetaDatum delivery_time = new SmallMetaDatum();
        SmallMetaDatum _os = new SmallMetaDatum();
        SmallMetaDatum apk_version_metaData = new SmallMetaDatum();
        SmallMetaDatum _vendor_name = new SmallMetaDatum();
        SmallMetaDatum client_location = new SmallMetaDatum();

        SmallMetaDatum deliveryDuration = new SmallMetaDatum();
        SmallMetaDatum deliveryDistance = new SmallMetaDatum();
        SmallMetaDatum vendorSalesCommission = new SmallMetaDatum();

        SmallMetaDatum bank_transaction_id = new SmallMetaDatum();
        SmallMetaDatum bank_transaction_order_id = new SmallMetaDatum();

        // Bank transaction metadata is added only when an order id is present;
        // bankTransactionOrderId must be non-null, since isEmpty is called on it.
        if (!App.bankTransactionOrderId.isEmpty()) {
            bank_transaction_order_id.setKey("bank_transaction_order_id");
            bank_transaction_order_id.setValue(App.bankTransactionOrderId);

            bank_transaction_id.setKey("bank_transaction_id");
            bank_transaction_id.setValue(App.bankTransactionId);

            order.getMeta_data().add(bank_transaction_id);
            order.getMeta_data().add(bank_transaction_order_id);
        }

        deliveryDuration.setKey("deliveryDuration");
        deliveryDuration.setValue(String.valueOf(App.orderDuration));
        order.getMeta_data().add(deliveryDuration);


        deliveryDistance.setKey("deliveryDistance");
        deliveryDistance.setValue(String.valueOf(this.deliveryDistance));
        order.getMeta_data().add(deliveryDistance);

        vendorSalesCommission.setKey("vendor_sales_commission");
        // App.SelectedSuperMarket must be non-null here, and again when the address2 labels are
        // built.
        vendorSalesCommission.setValue(App.SelectedSuperMarket.getSales_commission());
        order.getMeta_data().add(vendorSalesCommission);

        // The split runs before the isSuperBeHub check, so default address coordinates are needed
        // in both cases. The string needs at least one comma or coordinates[1] throws. Example:
        // "30.1,31.2" is sent as "30.1, 31.2".
        String[] coordinates = App.defaultAddress.getCoordinates().split(",");
        client_location.setKey("client_location");

        // In SuperBeHub mode a fixed location replaces the user's coordinates.
        if (App.isSuperBeHub) {
            client_location.setValue("31.279212, 32.256297");
        } else {
            client_location.setValue(coordinates[0] + ", " + coordinates[1]);
        }

        order.getMeta_data().add(client_location);

        locale.setKey("locale");
        locale.setValue(locale_value);
        order.getMeta_data().add(locale);

        vendorMetaData.setKey("_vendor");
        // String.valueOf turns a null vendor_id into the text "null"; the same holds for the FCM
        // token below.
        vendorMetaData.setValue(String.valueOf(vendor_id));
        order.getMeta_data().add(vendorMetaData);

        fcm_id.setKey("user_fcm_token");
        fcm_id.setValue(String.valueOf(fcm_Token));
        order.getMeta_data().add(fcm_id);

        delivery_time.setKey("delivery_time");
        // The delivery_time value comes from the schedule argument.
        delivery_time.setValue(schedule);
        order.getMeta_data().add(delivery_time);

        _os.setKey("_os");
        _os.setValue("android");
        order.getMeta_data().add(_os);

        apk_version_metaData.setKey("_version_number");
        apk_version_metaData.setValue("5.0");
        order.getMeta_data().add(apk_version_metaData);

        _vendor_name.setKey("_vendor_name");
        _vendor_name.setValue(vendorName);
        order.getMeta_data().add(_vendor_name);


        // App.isAtm picks the base method: 2 gives VISA, 1 gives ATM, and any other value gives
        // COD.
        if (App.isAtm == 2) {
            order.setPaymentMethod("VISA");
            order.setPaymentMethodTitle("VISA On Delivery");
        } else if (App.isAtm == 1) {
            order.setPaymentMethod("ATM");
            order.setPaymentMethodTitle("Card On Delivery");
        } else {
            order.setPaymentMethodTitle("Cash On Delivery");
            order.setPaymentMethod("COD");
        }
        // With isWalletTotal 1, the wallet is combined with the base method, so "COD" becomes
        // "COD_wallet". Any other non-zero value replaces the method with "wallet", and 0 adds no
        // wallet data.
        if (App.isWalletTotal == 1) {
            order.setPaymentMethod(order.getPaymentMethod() + "_wallet");
            SmallMetaDatum WalletMeta = new SmallMetaDatum();
            WalletMeta.setKey("wallet_amount");
            WalletMeta.setValue(String.valueOf(App.wallet));
            order.getMeta_data().add(WalletMeta);
            // The server deduction is queued and the local balance is lowered while the order is
            // still being built. Example: a balance of 100 with App.wallet 25.5 becomes 74.5.
            SetToServerWallet();
            ModelController.getInstance().getModel().getUser().setWallet
                    (ModelController.getInstance().getModel().getUser().getWallet()
                            - Float.parseFloat(String.valueOf(App.wallet)));
        } else if (App.isWalletTotal != 0) {
            SmallMetaDatum WalletMeta = new SmallMetaDatum();
            WalletMeta.setKey("wallet_amount");
            WalletMeta.setValue(String.valueOf(App.wallet));
            order.getMeta_data().add(WalletMeta);
            order.setPaymentMethod("wallet");
            SetToServerWallet();
            ModelController.getInstance().getModel().getUser().setWallet
                    (ModelController.getInstance().getModel().getUser().getWallet()
                            - Float.parseFloat(String.valueOf(App.wallet)));
        }

        // set_paid is sent as true for every payment method.
        order.setSetPaid(true);

        order.setCustomer_note(customer_note);

        Billing billing = new Billing();
        // The user's stored billing address1 is split on "-". Its parts are formatted into
        // labelled building, floor and apartment fields below.
        String[] bs = ModelController.getInstance().getModel().getUser().getBilling().getAddress1().split("-");

        // For store pickup, address1 is a fixed pickup text and no city or state is copied.
        if (App.DeliveryType.equals("Store Pickup")) {
            billing.setAddress1("استلم الطلب من المتجر");
        } else {
            if (bs.length > 2) {
                billing.setAddress1(bs[0] + " - المبني: " + bs[1] + " -  رقم الدور : " + bs[2] + " - ");
            }
            // Four or more parts use the first four as street, building, floor and apartment.
            // Fewer than four fall back to the address argument; for example, "Main St-5-2" sends
            // address unchanged.
            if (bs.length > 3) {
                billing.setAddress1(bs[0] + " - المبني: " + bs[1] + " -  رقم الدور : " + bs[2] + " -  رقم الشقة : " + bs[3]);
            } else {
                billing.setAddress1(address);
            }

            billing.setCity(ModelController.getInstance().getModel().getUser().getBilling().getCity());
            billing.setState(ModelController.getInstance().getModel().getUser().getBilling().getState());
        }


        if (App.item_is_empty_id != -1) {
            billing.setAddress2(App.CLICKED_SHOP);
        } else {
            billing.setAddress2(new UserCart(context).getMarketName());
        }

        // getEmail() must be non-null; an empty email is replaced by a fixed order mailbox.
        if (!user.getEmail().equals("")) {
            billing.setEmail(user.getEmail());
        } else {
            billing.setEmail("order@shop.example");
        }
        // SuperBeHub mode overrides address1, city and state after the branch above, including for
        // store pickup.
        if (App.isSuperBeHub) {
            billing.setAddress1("شاطئ سوبر بي - " + " - " + " - ");
            billing.setCity("Portsaid-بورسعيد");
            billing.setState("Super Be beach");
        }

        billing.setFirstName(user.getDisplayName());
        billing.setPhone(phone);
        // The address2 sent is this label, naming the selected market and the app version.
        billing.setAddress2("تم الطلب من متجر: " + App.SelectedSuperMarket.getMarketName() + " Android " + " - VersionName " + Constant.APP_VERSION);
        order.setBilling(billing);

        Shipping shipping = new Shipping();

        // For shipping, four or more parts keep only street, building and floor; otherwise the
        // address argument is used.
        if (App.DeliveryType.equals("Store Pickup")) {
            shipping.setAddress1("استلم الطلب من المتجر");
        } else {
            if (bs.length > 3) {
                shipping.setAddress1(bs[0] + " - " + bs[1] + " -  رقم الدور : " + bs[2]);
            } else {
                shipping.setAddress1(address);
            }
        }

        if (App.item_is_empty_id != -1) {
            shipping.setAddress2(App.CLICKED_SHOP);
        }

        shipping.setAddress2("تم الطلب من متجر: " + App.SelectedSuperMarket.getMarketName() + " Android " + " - VersionName " + Constant.APP_VERSION);
        shipping.setFirstName(user.getDisplayName());
        order.setShipping(shipping);


        List<Shipping_lines> shipping_lines = new ArrayList<>();

        Shipping_lines shipping_lines1 = new Shipping_lines();
        // Only store pickup sets a method title and id; home delivery sends the line with just a
        // total.
        if (App.DeliveryType.equals("Store Pickup")) {
            shipping_lines1.setMethod_title("store_pickup");
            shipping_lines1.setMethod_id("Store Pickup");
        }

        // Pickup is charged "0". Otherwise the shipping string is sent exactly as the caller
        // passed it.
        if (App.DeliveryType.equals("Store Pickup"))
            shipping_lines1.setTotal("0");
        else
            shipping_lines1.setTotal(this.shipping);


        shipping_lines.add(shipping_lines1);
        order.setShippingLines(shipping_lines);


        // A coupon line is added only for a non-empty promo code; App.promocode_order must be
        // non-null.
        if (!App.promocode_order.equals("")) {
            List<coupon_lines> coupon_linesarray = new ArrayList<>();
            coupon_lines coupon_lines = new coupon_lines();
            coupon_lines.setCode(App.promocode_order);
            coupon_linesarray.add(coupon_lines);
            order.setCoupon_lines(coupon_linesarray);
        }


        List<LineItem> lineItems = new ArrayList<>();

        // When item_is_empty_id is set, the order contains only that product at quantity 1, and
        // the cart list is ignored.
        if (App.item_is_empty_id != -1) {

            LineItem lineItem = new LineItem();
            lineItem.setProductId(App.item_is_empty_id);
            lineItem.setQuantity(1);
            lineItems.add(lineItem);

        } else {
            // Each cart item becomes a line item carrying its image URL as item_image metadata. A
            // variation is set only when it is not -1.
            for (CartItem item : cart) {
                SmallMetaDatum lineItemMetaData = new SmallMetaDatum();
                lineItemMetaData.setKey("item_image");
                lineItemMetaData.setValue(item.Image);
                LineItem lineItem = new LineItem();
                lineItem.setProductId(item.id);
                lineItem.setQuantity(item.quantity);
                List<SmallMetaDatum> smallMetaDatas = new ArrayList<>();
                smallMetaDatas.add(lineItemMetaData);
                lineItem.setMetaData(smallMetaDatas);
                if (item.variation != -1) {
                    lineItem.setVariation(item.variation);
                }
                lineItems.add(lineItem);
            }
        }

        order.setLineItems(lineItems);
        // Logs the full request JSON, including phone, email and FCM token.
        Log.e("orderO", new Gson().toJson(order));
        return order;
    }

    /**
     * Posts a wallet deduction to the v2 endpoint without the user token, passing the user id
     * twice. The outcome is only logged, and the local balance set in createOrder is left as is.
     */
    void SetToServerWallet() {
        // App.wallet passes through its string form and is parsed as a float, so it must format as
        // a number or this throws NumberFormatException.
        double MyWallet = Float.parseFloat(String.valueOf(App.wallet));

        StoreAPIInterface sai = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");
        sai.MinusWalletValue(
                ModelController.getInstance().getModel().getUser().getId(),
                MyWallet,
                ModelController.getInstance().getModel().getUser().getId(), "android_app"
        ).enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                Log.e("wallet_minus", "done");
            }

            @Override
            public void onFailure(Call<WalletResponse> call, Throwable t) {
                Log.e("wallet_minus", "Failed to get super Markets Data", t);
            }
        });
    }
}
