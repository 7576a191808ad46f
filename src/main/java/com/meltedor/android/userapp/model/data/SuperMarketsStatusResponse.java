package com.meltedor.android.userapp.model.data;

/**
 * Reply of market_status/{id}. Nothing in the app reads it, so it holds no fields.
 */
public class SuperMarketsStatusResponse {
}
