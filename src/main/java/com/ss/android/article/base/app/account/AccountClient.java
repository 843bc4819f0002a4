/*
 * Caches one Retrofit instance per base URL and builds service proxies from it. Both getOkRetrofit
 * overloads share one map keyed only by URL, so a converter factory takes effect only when that
 * URL is first seen. Later calls return the cached instance whatever factory they pass. Every
 * method synchronizes on the class, so the lookup-then-create step runs atomically.
 */
package com.ss.android.article.base.app.account;

import com.bytedance.article.common.network.utils.RetrofitUtils;
import com.bytedance.common.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class AccountClient {
    private static Map<String, Retrofit> sOKRetrofitMap = new HashMap<>();

    public synchronized static Retrofit getOkRetrofit(String url) {
        // A null or empty URL returns null and caches nothing.
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        Retrofit retrofit = sOKRetrofitMap.get(url);
        if (retrofit == null) {
            retrofit = RetrofitUtils.createOkRetrofit(url, null, null);
            sOKRetrofitMap.put(url, retrofit);
        }

        return retrofit;
    }

    public synchronized static Retrofit getOkRetrofit(String url, Converter.Factory factory) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        Retrofit retrofit = sOKRetrofitMap.get(url);
        // If the no-factory overload cached this URL first, this branch is skipped and the factory
        // argument is ignored.
        if (retrofit == null) {
            retrofit = RetrofitUtils.createOkRetrofit(url, null, factory);
            sOKRetrofitMap.put(url, retrofit);
        }

        return retrofit;
    }

    /**
     * Takes the class lock, then takes it again inside getOkRetrofit; Java monitors are reentrant,
     * so this does not deadlock.
     */
    synchronized public static <S> S createOkService(String url, Class<S> serviceClass) {
        Retrofit retrofit = getOkRetrofit(url);
        return RetrofitUtils.createService(retrofit, serviceClass);
    }

    synchronized public static <S> S createOkServiceWithFactory(String url, Class<S> serviceClass, Converter.Factory factory) {
        Retrofit retrofit = getOkRetrofit(url, factory);
        return RetrofitUtils.createService(retrofit, serviceClass);
    }
}
