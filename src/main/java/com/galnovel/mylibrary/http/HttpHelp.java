/*
 * Holds one lazily built Retrofit bound to Constants.BASE_URL. It runs over an OkHttp client with
 * 30-second connect, read and write timeouts, and create turns a service interface into an
 * implementation on that shared client.
 */
package com.galnovel.mylibrary.http;

import com.galnovel.mylibrary.common.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Retrofit 单例。接口返回 rx.Observable&lt;ResponseBody&gt;，所以只加 RxJava 1 的 CallAdapter，
 * 不加 Converter。
 */
public class HttpHelp {

    private static final int TIME_OUT = 30;

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile HttpHelp instance;

    private final Retrofit retrofit;

    private HttpHelp() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static HttpHelp getInstance() {
        if (instance == null) {
            synchronized (HttpHelp.class) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one instance.
                if (instance == null) {
                    instance = new HttpHelp();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
