package com.meltedor.android.userapp.model;

/**
 * The vendor sign-up form inside ResponseModelRequest. Nothing in the app reads its fields, so it
 * holds none.
 */
public class ModelSendRequest {
}
