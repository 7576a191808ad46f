package com.meltedor.android.userapp.model.data;

/**
 * Reply of the reverse geocoding request. Nothing in the app reads it, so it holds no fields.
 */
public class LocationAddressResult {
}
