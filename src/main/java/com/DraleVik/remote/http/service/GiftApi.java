/*
 * Three-step flow: servers lists the user's ServerInfo, roles lists the RoleInfo on a chosen
 * serverId, and claim sends the chosen serverId and roleId. Every call carries uid and gameId. A
 * refused claim reaches onError with msg, and an accepted one reaches onNext.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.RoleInfo;
import com.DraleVik.remote.bean.ServerInfo;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's gift-bag endpoints: the servers and roles the user reported, and the claim of a
 * role's gift, whose answer (data) is the message shown to the user.
 */
public interface GiftApi {

    @FormUrlEncoded
    @POST("sdk/gift/servers")
    Observable<BaseResponse<List<ServerInfo>>> servers(@Field("uid") String uid, @Field("gameId") String gameId);

    @FormUrlEncoded
    @POST("sdk/gift/roles")
    Observable<BaseResponse<List<RoleInfo>>> roles(@Field("uid") String uid, @Field("gameId") String gameId,
                                                   @Field("serverId") String serverId);

    @FormUrlEncoded
    @POST("sdk/gift/claim")
    Observable<BaseResponse<String>> claim(@Field("uid") String uid, @Field("gameId") String gameId,
                                           @Field("serverId") String serverId, @Field("roleId") String roleId);
}
