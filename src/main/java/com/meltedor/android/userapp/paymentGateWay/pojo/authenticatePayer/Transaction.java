package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

/**
 * The transaction block of the authentication response. Nothing in the app reads it, so it holds
 * no fields.
 */
public class Transaction {
}
