/*
 * One Retrofit POST that answers the more-games list as a list of MoreGameItem, keyed by game id
 * and channel.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.MoreGameItem;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 更多游戏列表的接口。
 */
public interface MoreGameApi {

    @FormUrlEncoded
    @POST("sdk/moreGames")
    Observable<BaseResponse<List<MoreGameItem>>> moreGames(@Field("gameId") String gameId, @Field("channel") String channel);
}
