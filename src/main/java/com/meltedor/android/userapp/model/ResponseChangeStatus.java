package com.meltedor.android.userapp.model;

/**
 * One entry of the order status change reply. The app ignores the reply body, so it holds no
 * fields.
 */
public class ResponseChangeStatus {
}
