/*
 * Retrofit endpoints for payment. createOrder posts the user, role, server, amount and product
 * name and answers a String in data. billing posts an orderId and answers a Boolean, so an answer
 * with code 0 can still say false. collect posts device data and ignores its data.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's pay endpoints: create an order, ask the billing side whether it is paid, and the
 * device data of DataCollector.
 */
public interface PayApi {

    /**
     * amount is text, so its format is whatever the caller passes.
     */
    @FormUrlEncoded
    @POST("sdk/pay/createOrder")
    Observable<BaseResponse<String>> createOrder(@Field("uid") String uid, @Field("gameId") String gameId,
                                                 @Field("channel") String channel, @Field("userCode") String userCode,
                                                 @Field("roleId") String roleId, @Field("roleName") String roleName,
                                                 @Field("serverId") String serverId, @Field("serverName") String serverName,
                                                 @Field("amount") String amount, @Field("productName") String productName);

    @FormUrlEncoded
    @POST("sdk/pay/billing")
    Observable<BaseResponse<Boolean>> billing(@Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("sdk/device")
    Observable<BaseResponse<Object>> collect(@Field("gameId") String gameId, @Field("channel") String channel,
                                             @Field("networkType") String networkType,
                                             @Field("versionCode") String versionCode, @Field("oaid") String oaid);
}
