/*
 * Holds the two 3-D Secure result objects of a finished payment. The constructor fills both, and
 * the getters and setters read or replace them. The two types come from different packages: The3Ds
 * from initiateAuth and The3Ds1 from authenticatePayer.
 */
package com.meltedor.android.userapp.paymentGateWay.pojo.finishPayment;

import com.google.gson.annotations.SerializedName;
import com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer.The3Ds1;
import com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth.The3Ds;

import java.io.Serializable;

public class AuthenticationPayment implements Serializable{
    /**
     * A Java field name cannot start with a digit, so the annotation supplies the keys "3ds" and
     * "3ds1" that Gson reads and writes.
     */
    @SerializedName("3ds")
    The3Ds the3DsPayment;
    @SerializedName("3ds1")
    The3Ds1 the3Ds1Payment;
    public AuthenticationPayment(The3Ds The3DsPayment , The3Ds1 The3Ds1Payment , String authToken){
        this.the3DsPayment = The3DsPayment;
        this.the3Ds1Payment = The3Ds1Payment;
    }
    public The3Ds getThe3DsPayment() {
        return the3DsPayment;
    }
    public void setThe3DsPayment(The3Ds the3DsPayment) {
        this.the3DsPayment = the3DsPayment;
    }
    public The3Ds1 getThe3Ds1Payment() {
        return the3Ds1Payment;
    }
    public void setThe3Ds1Payment(The3Ds1 the3Ds1Payment) {
        this.the3Ds1Payment = the3Ds1Payment;
    }
}
