/*
 * One form POST carrying a full role snapshot: user ids, game and channel, the scene, and the
 * role, server, level, vip, currency, balance and power. All fields are strings, so the caller's
 * formatting is sent unchanged; the answer's data is ignored as Object.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's endpoint for the role data of submitExtraData.
 */
public interface RoleApi {

    @FormUrlEncoded
    @POST("sdk/role/report")
    Observable<BaseResponse<Object>> report(@Field("uid") String uid, @Field("gameId") String gameId,
                                            @Field("channel") String channel, @Field("scene") String scene,
                                            @Field("userCode") String userCode, @Field("roleId") String roleId,
                                            @Field("roleName") String roleName, @Field("serverId") String serverId,
                                            @Field("serverName") String serverName, @Field("level") String level,
                                            @Field("vip") String vip, @Field("currency") String currency,
                                            @Field("balance") String balance, @Field("power") String power);
}
