/*
 * Builds Retrofit instances on an OkHttp client with 15-second connect, read and write timeouts
 * and a shared interceptor that adds the app's common query parameters to tagged requests. Caller
 * interceptors are added after that one, so OkHttp runs them on the already extended request.
 * createService turns a Retrofit into a service proxy, or yields null when there is no Retrofit.
 */
package com.bytedance.article.common.network.utils;

import com.ss.android.common.util.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.AddCommonParam;

/**
 * Builds the app's Retrofit services over OkHttp. Requests whose call asks for the common
 * parameters (@AddCommonParam true) get the app's common query parameters added to their URL.
 */
public class RetrofitUtils {
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * One stateless instance is shared by every client built here.
     */
    private static final Interceptor COMMON_PARAMS = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.tag(AddCommonParam.class) != null) {
                // NetworkUtils.addCommonParams gets the full URL text, and its result replaces the
                // request URL; the rest of the request is kept.
                request = request.newBuilder()
                        .url(NetworkUtils.addCommonParams(request.url().toString(), true)).build();
            }
            return chain.proceed(request);
        }
    };

    /**
     * interceptors (may be null) run after the common parameters are added; factory (may be null)
     * reads bodies that are not plain text.
     */
    public static Retrofit createOkRetrofit(String baseUrl, List<Interceptor> interceptors,
                                            Converter.Factory factory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(COMMON_PARAMS);
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // factory is passed on as given, null included.
        return new Retrofit(baseUrl, builder.build(), factory);
    }

    /**
     * Returns null when there is no retrofit (AccountClient passes none for an empty URL).
     */
    public static <S> S createService(Retrofit retrofit, Class<S> serviceClass) {
        return retrofit != null ? retrofit.create(serviceClass) : null;
    }
}
