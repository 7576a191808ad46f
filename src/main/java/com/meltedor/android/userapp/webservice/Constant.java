package com.meltedor.android.userapp.webservice;

/**
 * Fixed values the web service calls and the version check use.
 */
public class Constant {
    /** Version name of this build; a higher android_version from the server asks for an update. */
    public static final String APP_VERSION = "1.0";
    /** How many featured products a store page asks for. */
    public static final int NUM_OF_PRODUCTS = 10;
}
