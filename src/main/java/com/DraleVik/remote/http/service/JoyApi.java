/*
 * reportLog and reportOnlineTime return Observable of String, read raw by the scalars converter,
 * so HttpCallbackWrapper passes their body to onNext without a code check. init sends whatever map
 * the caller builds; Retrofit rejects a null key or value in it.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.InitResult;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's endpoints that ApiService calls. The game id and channel go in plain text so that the
 * server knows the key of what is encrypted.
 */
public interface JoyApi {

    @FormUrlEncoded
    @POST("sdk/reportLog")
    Observable<String> reportLog(@Field("gameId") String gameId, @Field("channel") String channel, @Field("data") String data);

    @FormUrlEncoded
    @POST("sdk/onlineTime")
    Observable<String> reportOnlineTime(@Field("gameId") String gameId, @Field("channel") String channel, @Field("sign") String sign, @Field("uid") String uid);

    @FormUrlEncoded
    @POST("sdk/init")
    Observable<BaseResponse<InitResult>> init(@FieldMap Map<String, String> params);
}
