/*
 * Retrofit interface that ApiService.create builds; each call POSTs form fields relative to the
 * server URL. The data of each answer is typed as Object and not used, so only code and msg matter
 * through HttpCallbackWrapper.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's endpoints of the account centre: binding a phone, changing the password and adding
 * a bank card, each for the user the uid names.
 */
public interface AccountApi {

    @FormUrlEncoded
    @POST("sdk/bindPhone")
    Observable<BaseResponse<Object>> bindPhone(@Field("uid") String uid, @Field("phone") String phone,
                                               @Field("code") String code);

    @FormUrlEncoded
    @POST("sdk/modifyPassword")
    Observable<BaseResponse<Object>> modifyPassword(@Field("uid") String uid, @Field("oldPassword") String oldPassword,
                                                    @Field("newPassword") String newPassword);

    /**
     * The parameters mirror UnionCardRequest's fields; type is sent as the decimal text of the
     * int.
     */
    @FormUrlEncoded
    @POST("sdk/addUnionCard")
    Observable<BaseResponse<Object>> addUnionCard(@Field("uid") String uid, @Field("cardNo") String cardNo,
                                                  @Field("userName") String userName, @Field("idCard") String idCard,
                                                  @Field("expiry") String expiry, @Field("mobile") String mobile,
                                                  @Field("type") int type);
}
