package com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment;

import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.Order;

/**
 * The order amount and currency of the pay request; the same block as the authenticate-payer
 * Order (keys amount, currency).
 */
public class OrderPayment extends Order {

    public OrderPayment(String amount, String currency) {
        super(amount, currency);
    }
}
