package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

/**
 * The transaction block of the initiate-authentication response. Nothing in the app reads it, so
 * it holds no fields.
 */
public class Transaction {
}
