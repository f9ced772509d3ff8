/*
 * Retrofit endpoints for the login flow. sendCode posts a phone number, and phoneLogin,
 * accountLogin and tokenLogin each answer a LoginResult for the game id. checkSession,
 * accountVerify and realNameCheck return status data around login. Every call goes through
 * HttpCallbackWrapper, so a non-zero code reaches onError with the server's msg.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.LoginResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's login endpoints.
 */
public interface LoginApi {

    @FormUrlEncoded
    @POST("sdk/sendCode")
    Observable<BaseResponse<Object>> sendCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("sdk/phoneLogin")
    Observable<BaseResponse<LoginResult>> phoneLogin(@Field("gameId") String gameId, @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("sdk/accountLogin")
    Observable<BaseResponse<LoginResult>> accountLogin(@Field("gameId") String gameId, @Field("account") String account, @Field("password") String password);

    /**
     * Takes a token of the kind LoginResult.loginToken carries.
     */
    @FormUrlEncoded
    @POST("sdk/tokenLogin")
    Observable<BaseResponse<LoginResult>> tokenLogin(@Field("gameId") String gameId, @Field("token") String token);

    /**
     * data is false when a newer login of the same account replaced the token; msg then says so.
     */
    @FormUrlEncoded
    @POST("sdk/checkSession")
    Observable<BaseResponse<Boolean>> checkSession(@Field("uid") String uid, @Field("token") String token);

    /**
     * autoCheck takes AccountConfig's value as it is.
     */
    @FormUrlEncoded
    @POST("sdk/accountVerify")
    Observable<BaseResponse<String>> accountVerify(@Field("gameId") String gameId, @Field("autoCheck") String autoCheck);

    /**
     * checkData takes RealNameCheckResult's checkData as it is.
     */
    @FormUrlEncoded
    @POST("sdk/realNameCheck")
    Observable<BaseResponse<String>> realNameCheck(@Field("gameId") String gameId, @Field("checkData") String checkData);
}
