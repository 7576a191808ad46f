/*
 * Names two token kinds as enum constants with no other state.
 */
package com.meltedor.android.userapp.webservice;

public enum  TokenType {
    FIREBATOKEN_TYPE,
    WOOCOMMERCETOKEN_TYPE
}
