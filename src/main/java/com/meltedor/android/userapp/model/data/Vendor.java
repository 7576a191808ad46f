package com.meltedor.android.userapp.model.data;

/**
 * One entry of the stores list. Nothing in the app reads it, so it holds no fields.
 */
public class Vendor {
}
