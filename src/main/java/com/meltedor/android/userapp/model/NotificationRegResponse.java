package com.meltedor.android.userapp.model;

/**
 * Reply of the push-token registrations. Nothing in the app reads it, so it holds no fields.
 */
public class NotificationRegResponse {
}
