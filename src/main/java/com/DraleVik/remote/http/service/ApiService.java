/*
 * Lazily created singleton that owns one Retrofit. A service comes from create, and request
 * subscribes its Observable to an HttpCallbackWrapper after moving delivery to the main thread.
 * The scalars converter is added before Gson, so a String answer stays raw text and every other
 * type is parsed by Gson.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;

import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The SDK's network layer: one Retrofit on GlobalConfig.serverUrl. Requests run on an I/O thread
 * and answer on the main thread; Call callbacks (the update download) answer off it.
 */
public class ApiService {

    private static ApiService instance;

    private final Retrofit retrofit;

    private ApiService() {
        // GlobalConfig.serverUrl is read once, at the first getInstance, so a later change does
        // not reach this Retrofit; a base URL with a path must end in '/' or build throws.
        retrofit = new Retrofit.Builder()
                .baseUrl(GlobalConfig.serverUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .callbackExecutor(Executors.newCachedThreadPool())
                .build();
    }

    /**
     * Synchronized so that two first callers on different threads cannot build two Retrofits.
     */
    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Builds a new proxy on each call; Retrofit caches the parsed method data, so repeated calls
     * stay cheap.
     */
    public <T> T create(Class<T> api) {
        return retrofit.create(api);
    }

    public <T> Subscription request(Observable<T> observable, HttpCallbackWrapper<T> callback) {
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public Subscription reportLog(String data, HttpCallbackWrapper<String> callback) {
        // The game id and channel always come from GlobalConfig; only the data is supplied by the
        // caller.
        return request(create(JoyApi.class).reportLog(GlobalConfig.gameId, GlobalConfig.channel, data), callback);
    }

    public Subscription reportOnlineTime(String sign, String uid, HttpCallbackWrapper<String> callback) {
        return request(create(JoyApi.class).reportOnlineTime(GlobalConfig.gameId, GlobalConfig.channel, sign, uid), callback);
    }
}
