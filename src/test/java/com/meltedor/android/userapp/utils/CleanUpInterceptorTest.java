/*
 * Builds a client through CleanUpInterceptor.buildFinal from a builder holding a logging
 * interceptor and a pass-through one. The test checks that the logger ends up as the only network
 * interceptor and the other stays as the only application interceptor, compared by identity.
 */
package com.meltedor.android.userapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/** The app's client build moves the request logger to the network interceptors and keeps the others. */
@RunWith(RobolectricTestRunner.class)
public class CleanUpInterceptorTest {
    @Test
    public void loggerBecomesNetworkInterceptor() {
        // Passes each request on unchanged; it is only there to be found again.
        Interceptor other = chain -> chain.proceed(chain.request());
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        OkHttpClient client = new CleanUpInterceptor().buildFinal(
                new OkHttpClient.Builder().addInterceptor(logger).addInterceptor(other));
        assertEquals(1, client.interceptors().size());
        // assertSame checks that the same instance was kept, not a copy.
        assertSame(other, client.interceptors().get(0));
        assertEquals(1, client.networkInterceptors().size());
        assertSame(logger, client.networkInterceptors().get(0));
    }
}
