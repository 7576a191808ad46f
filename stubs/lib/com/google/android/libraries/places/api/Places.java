// Stand-in for Google Places SDK: Places.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

/** Records that the SDK was set up; there is no service behind it. */
public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
