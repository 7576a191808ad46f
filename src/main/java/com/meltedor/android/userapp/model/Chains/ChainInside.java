package com.meltedor.android.userapp.model.Chains;

/**
 * The stores of a chain inside ChainModelResponse. Nothing in the app reads its fields, so it
 * holds none.
 */
public class ChainInside {
}
