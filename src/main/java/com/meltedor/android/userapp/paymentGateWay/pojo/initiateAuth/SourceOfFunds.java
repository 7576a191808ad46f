package com.meltedor.android.userapp.paymentGateWay.pojo.initiateAuth;

/**
 * The source of funds in the initiate-authentication response. Nothing in the app reads it, so it
 * holds no fields.
 */
public class SourceOfFunds {
}
