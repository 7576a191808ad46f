/*
 * Wraps a single Card, so Gson nests the card's expiry, number and scheme one level down under the
 * key card.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

import com.google.gson.annotations.SerializedName;

public class Provided {

    private Card card;

    /**
     * @return The card
     */
    @SerializedName("card")
    public Card getCard() {
        return card;
    }

    /**
     * @param card The card
     */
    @SerializedName("card")
    public void setCard(Card card) {
        this.card = card;
    }


}
