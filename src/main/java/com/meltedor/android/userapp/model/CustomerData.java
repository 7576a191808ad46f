package com.meltedor.android.userapp.model;

/**
 * Reply of customers/{id}. Nothing in the app reads it, so it holds no fields.
 */
public class CustomerData {
}
