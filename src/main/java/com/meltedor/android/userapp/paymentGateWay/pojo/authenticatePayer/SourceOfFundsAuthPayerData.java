package com.meltedor.android.userapp.paymentGateWay.pojo.authenticatePayer;

/**
 * The source of funds in the authentication response. Nothing in the app reads it, so it holds no
 * fields.
 */
public class SourceOfFundsAuthPayerData {
}
