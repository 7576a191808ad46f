/*
 * Moves every HttpLoggingInterceptor out of an OkHttp builder's application interceptors, re-adds
 * one as a network interceptor, then builds the client.
 */
package com.meltedor.android.userapp.utils

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class CleanUpInterceptor {
    fun OkHttpClient.Builder.cleanupInterceptor(){
        //Extract the logger and re-add it as a network interceptor
        var loggerEndInterceptor: Interceptor? = null

        val filtered = interceptors()
            .asSequence()
            .filter {
                val isLogger = it is HttpLoggingInterceptor
                if (isLogger) {
                    // With several loggers, only the last one seen is kept and re-added; the
                    // others are dropped.
                    loggerEndInterceptor = it
                }
                isLogger.not()
            }
            .toList()

        // Rewrites the builder's own interceptor list in place, keeping the order of the remaining
        // interceptors.
        interceptors().clear()
        interceptors().addAll(filtered)
        loggerEndInterceptor?.let { addNetworkInterceptor(it) }

    }

    fun OkHttpClient.Builder.buildFinal(): OkHttpClient {
        cleanupInterceptor()
        return build()
    }
}
