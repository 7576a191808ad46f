package com.meltedor.android.userapp.model;

/**
 * Reply of the version endpoint. Nothing in the app reads it, so it holds no fields.
 */
public class VersionModel {
}
