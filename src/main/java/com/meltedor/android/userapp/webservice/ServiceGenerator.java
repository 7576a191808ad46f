package com.meltedor.android.userapp.webservice;

import android.os.Handler;
import android.os.Looper;

import com.meltedor.android.userapp.utils.CleanUpInterceptor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of every server the app talks to (store, payment gateway, Google
 * APIs), with Gson bodies and OkHttp request logging.
 * <p>
 * When the Java system property {@value #SERVER_PROPERTY} is set (e.g.
 * "http://127.0.0.1:8089"), the scheme, host and port of every base URL are replaced by that
 * server's, and the path is kept, so all calls reach that one server.
 */
public class ServiceGenerator {

    public static final String SERVER_PROPERTY = "app.server";

    /** Callbacks run on the main thread, as Retrofit does by itself only on Dalvik. */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** One client for all services, so they share its connection pool and threads. */
    private static final OkHttpClient client = new CleanUpInterceptor().buildFinal(new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)));

    /** Plain service whose methods return Call. */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return create(serviceClass, baseUrl, client, false);
    }

    /**
     * Like createService(Class, String), with the user's token sent as "Authorization: Bearer
     * token" on every request (none without a token). Both token types go out as bearer tokens.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, String token, TokenType type) {
        if (token == null || token.isEmpty()) {
            return createService(serviceClass, baseUrl);
        }
        OkHttpClient.Builder builder = client.newBuilder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "Bearer " + token).build()));
        return create(serviceClass, baseUrl, new CleanUpInterceptor().buildFinal(builder), false);
    }

    /** Service whose methods may also return RxJava3 Observables. */
    public static <S> S newService(Class<S> serviceClass, String baseUrl) {
        return create(serviceClass, baseUrl, client, true);
    }

    /**
     * Service for the card payment gateway, whose methods return RxJava3 Observables. The callers
     * give no gateway credentials, so none are sent.
     */
    public static <S> S gateWayService(Class<S> serviceClass, String baseUrl) {
        return create(serviceClass, baseUrl, client, true);
    }

    private static <S> S create(Class<S> serviceClass, String baseUrl, OkHttpClient okHttpClient, boolean rx) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .client(okHttpClient)
                .callbackExecutor(MAIN::post)
                .addConverterFactory(GsonConverterFactory.create());
        if (rx) {
            builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        }
        return builder.build().create(serviceClass);
    }

    /**
     * The base URL with the scheme, host and port of the {@value #SERVER_PROPERTY} server, read on
     * each call; unchanged when the property is not set.
     */
    static String serverUrl(String baseUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return baseUrl;
        }
        HttpUrl to = HttpUrl.get(server);
        return HttpUrl.get(baseUrl).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port())
                .build().toString();
    }
}
