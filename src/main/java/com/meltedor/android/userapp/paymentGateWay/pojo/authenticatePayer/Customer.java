package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

/**
 * The payer's names and email sent with the authenticate-payer request. It is the
 * CustomerAuthPayerData block filled at construction (keys firstName, email, lastName).
 */
public class Customer extends CustomerAuthPayerData {

    public Customer(String firstName, String email, String lastName) {
        setFirstName(firstName);
        setEmail(email);
        setLastName(lastName);
    }
}
