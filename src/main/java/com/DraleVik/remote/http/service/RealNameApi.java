package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's real-name endpoints.
 */
public interface RealNameApi {

    /**
     * data: the result code, 0 adult or 1 minor. A malformed ID number is refused with a message.
     */
    @FormUrlEncoded
    @POST("sdk/realName")
    Observable<BaseResponse<Integer>> verify(@Field("uid") String uid, @Field("realName") String realName,
                                             @Field("idCard") String idCard);

    /**
     * data: the tip to show once the user's play time is up, else null.
     */
    @FormUrlEncoded
    @POST("sdk/playTime")
    Observable<BaseResponse<String>> playTime(@Field("uid") String uid, @Field("gameId") String gameId);
}
