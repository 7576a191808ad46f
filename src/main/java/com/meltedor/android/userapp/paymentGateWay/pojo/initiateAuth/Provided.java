/*
 * Wraps a PayerDataCard from the updateSessionPayerData package under the key "card". The
 * constructor sets it, and the setter can replace it later.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.updateSessionPayerData.PayerDataCard;

public class Provided {
    private PayerDataCard card;

    public Provided(PayerDataCard card){
        this.card = card;
    }
    @SerializedName("card")
    public PayerDataCard getCard() {
        return card;
    }

    @SerializedName("card")
    public void setCard(PayerDataCard card) {
        this.card = card;
    }
}
