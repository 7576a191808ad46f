package com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData;

/**
 * The card the payer typed in; the same block as the initiateAuth Provided (key card).
 */
public class Provided extends com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.Provided {

    public Provided(PayerDataCard card) {
        super(card);
    }
}
